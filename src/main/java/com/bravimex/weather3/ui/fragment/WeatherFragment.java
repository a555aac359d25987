package com.bravimex.weather3.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Empty support fragment with no behaviour of its own.
 */
public class WeatherFragment extends Fragment {
}
