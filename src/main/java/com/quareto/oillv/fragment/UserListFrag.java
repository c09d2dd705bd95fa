package com.quareto.oillv.fragment;

public class UserListFrag extends android.support.v4.app.Fragment {
}
