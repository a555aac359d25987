/*
 * Switch preference drawn with its own layout. Each time it is bound, it finds its Switch, sets it
 * from the stored checked state and attaches a listener. User toggles go to an optional callback
 * that receives this preference and the new state, while setChecked keeps the local state and the
 * parent's in step.
 */
package com.bravimex.weather3.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.bravimex.weather3.R;

public class CustomSwitchPreference extends SwitchPreference {

	private static String TAG = "CustomSwitchPreference";
	/**
	 * isChecked reads the checked state kept here. setChecked stores it and also passes it to the
	 * parent, which persists it and refreshes the view so the widget picks it up.
	 */
	private boolean mChecked = false;

	private Switch mSwitch;

	public interface OnCheckedChangedCallBack {
		void callBack(final Preference prefrence, final boolean checked);
	}

	private OnCheckedChangedCallBack mOnCheckedChangedCallBack;

	public CustomSwitchPreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setLayoutResource(R.layout.preference_custom_switch_item);
		// Kept so the inner listener class can hand the outer preference to the callback.
		mThis = this;
	}

	public CustomSwitchPreference(Context context) {
		this(context, null);
	}

	public CustomSwitchPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setOnCheckedChangedCallBack(
			OnCheckedChangedCallBack onCheckedChangedCallBack) {
		mOnCheckedChangedCallBack = onCheckedChangedCallBack;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		return super.onCreateView(parent);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		mSwitch = (Switch) view.findViewById(R.id.custom_switch);
		// If the layout lacks the custom_switch id, binding leaves the widget untouched.
		if (null != mSwitchChangeListener && null != mSwitch) {
			mSwitch.setChecked(mChecked);
			mSwitch.setOnCheckedChangeListener(mSwitchChangeListener);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		this.mChecked = checked;
		super.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	private class OnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.d(TAG, "onCheckedChanged, isChecked = " + isChecked);
			// With no callback set, the toggle is not forwarded and mChecked does not change. Even
			// with one, mChecked changes only if the callback calls setChecked.
			if (null != mOnCheckedChangedCallBack) {
				mOnCheckedChangedCallBack.callBack(mThis, isChecked);
				// The switch already holds this state, and CompoundButton ignores setting an
				// unchanged value, so the listener does not fire again.
				mSwitch.setChecked(isChecked);
			}
		}
	}

	/**
	 * Created while the preference is constructed, before onBindView can run, so the listener is
	 * never null there.
	 */
	private CompoundButton.OnCheckedChangeListener mSwitchChangeListener = new OnCheckedChangeListener();
	private CustomSwitchPreference mThis;
}
