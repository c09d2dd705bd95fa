package com.quareto.oillv.activitys;

public class RegisterActivity extends android.app.Activity {
}
