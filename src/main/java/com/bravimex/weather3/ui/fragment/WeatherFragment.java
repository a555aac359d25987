package com.bravimex.weather3.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravimex.weather3.DetailActivityMain;
import com.bravimex.weather3.R;
import com.bravimex.weather3.WeatherViewHolder;

/**
 * One page of the main screen. Each new page view gets a new WeatherViewHolder, and the activity
 * binds it to the city at the page's position.
 */
public class WeatherFragment extends Fragment {

    private WeatherViewHolder mViewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_weather_page, container, false);
        mViewHolder = new WeatherViewHolder();
        mViewHolder.init(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof DetailActivityMain) {
            ((DetailActivityMain) getActivity()).onPageViewCreated(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewHolder = null;
    }

    /**
     * Null while the page has no view.
     */
    public WeatherViewHolder getViewHolder() {
        return mViewHolder;
    }
}
