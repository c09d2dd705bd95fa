package com.quareto.oillv.activitys;

public class AlreadyMainActivity extends android.support.v4.app.FragmentActivity {
}
