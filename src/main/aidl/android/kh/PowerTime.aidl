package android.kh;

parcelable PowerTime;
