package com.quareto.oillv.fragment;

public class NoLoginStellFrag extends android.support.v4.app.Fragment {
}
