package com.google.android.gms.plus;

/**
 * drawable 리소스 id 를 직접 선언한 R 클래스
 */
public final class R {

    public static final class drawable {
        public static final int ic_plusone_medium_off_client = 2131099783;  // com.google.android.gms.plus.R.drawable.ic_plusone_medium_off_client
        public static final int ic_plusone_small_off_client = 2131099784;   // com.google.android.gms.plus.R.drawable.ic_plusone_small_off_client
        public static final int ic_plusone_standard_off_client = 2131099785; // com.google.android.gms.plus.R.drawable.ic_plusone_standard_off_client
        public static final int ic_plusone_tall_off_client = 2131099786;    // com.google.android.gms.plus.R.drawable.ic_plusone_tall_off_client
    }

}
