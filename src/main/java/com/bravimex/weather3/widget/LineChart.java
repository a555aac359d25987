/*
 * Custom view that draws temperature lines as connected points, each labelled with its value plus
 * the degree unit string. Callers fill it with addData, optionally color points with addDataColor,
 * and empty it with clearData. onDraw then finds one shared minimum and maximum over all lines,
 * fits that range into the view's height and spaces each line's points evenly across its width,
 * mirrored for right-to-left locales.
 */
package com.bravimex.weather3.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bravimex.weather3.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineChart extends View {
	private static final String TAG = "LineChart";

	public String Title;
	public String[] Data;
	public String[] XLabel;
	public String[] YLabel;

	/**
	 * onDraw recomputes XPoint, YPoint, XScale and YScale on every draw, so values set from
	 * outside are replaced.
	 */
	public int XPoint = 10;
	public int YPoint = 260;
	public int XScale = 55;
	public int YScale = 40;
	public int XLength = 380;
	public int YLength = 240;

	/**
	 * mDataList and mTextDirList are parallel: entry i of one holds a line's values, entry i of
	 * the other says where its labels go, and onDraw reads both by the same index.
	 */
	private List<String[]> mDataList;
	private List<Integer> mTextDirList;
	private ArrayList<Integer> mDataColors;

	public static int TEXT_DIRECTION_DEFAULT = 0;
	public static int TEXT_DIRECTION_UP = TEXT_DIRECTION_DEFAULT + 1;
	public static int TEXT_DIRECTION_CENTER = TEXT_DIRECTION_UP + 1;
	public static int TEXT_DIRECTION_DOWN = TEXT_DIRECTION_CENTER + 1;
	
	private int mCurvePointSize;
	private int mShadowColor;
	private int mTextHighOffset;
	private int mTextLowOffset;
	
	private int mLineNum;

	public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, 0);
		init();
	}

	public LineChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineChart(Context context) {
		this(context, null);
	}

	/**
	 * Seeds two all-zero five-point placeholder lines, labelled up and down, and loads the color
	 * and dimensions onDraw uses. All-zero data gives a zero range, so both draw flat on the
	 * baseline.
	 */
	public void init() {
		mDataList = new ArrayList<String[]>();
		mTextDirList = new ArrayList<Integer>();
		mDataColors = new ArrayList<Integer>();
		
		// first line
		String[] tempLine = new String[5];
		tempLine[0] = "0";
		tempLine[1] = "0";
		tempLine[2] = "0";
		tempLine[3] = "0";
		tempLine[4] = "0";
		mDataList.add(tempLine);
		mTextDirList.add(TEXT_DIRECTION_UP);
		
		// second line
		String[] tempLine2 = new String[5];
		tempLine2[0] = "0";
		tempLine2[1] = "0";
		tempLine2[2] = "0";
		tempLine2[3] = "0";
		tempLine2[4] = "0";
		mDataList.add(tempLine2);
		mTextDirList.add(TEXT_DIRECTION_DOWN);

		Resources resource = getResources();
		mShadowColor = resource.getColor(R.color.shadow_color);
		mCurvePointSize = resource
				.getDimensionPixelSize(R.dimen.weather_line_chart_point_size);
		mTextHighOffset = resource
				.getDimensionPixelSize(R.dimen.weather_line_chart_text_high_offset);
		mTextLowOffset = resource
				.getDimensionPixelSize(R.dimen.weather_line_chart_text_low_offset);
	}

	public void SetInfo(String[] XLabels, String[] YLabels, String[] AllData,
			String strTitle) {
		XLabel = XLabels;
		YLabel = YLabels;
		Data = AllData;
		Title = strTitle;
	}

	/**
	 * Appends the line and its direction together so the parallel lists stay aligned; mLineNum
	 * counts only lines added this way, not the two placeholders.
	 */
	public void addData(String[] data, int direction) {
		mDataList.add(data);
		mTextDirList.add(direction);
		mLineNum ++;
	}
	
	public void addDataColor(int[] colors){
		for(int color : colors){
			mDataColors.add(color);
		}
	}

	/**
	 * Also removes the two placeholder lines, so only data added afterwards is drawn.
	 */
	public void clearData() {
		mDataList.clear();
		mTextDirList.clear();
        mDataColors.clear();
		mLineNum = 0;
	}

	private void setRobotoLightTypeface(Paint paint) {
		try {
			Typeface face = Typeface
					.createFromFile("/system/fonts/Roboto-Light.ttf");
			paint.setTypeface(face);
		} catch (Exception e) {
			Log.e(TAG, "setRobotoLightTypeface : " + e.toString());
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int left = getLeft();
		int top = getTop();
		int right = getRight();
		int bottom = getBottom();
		int height = bottom - top;
		int width = right - left;
		int max = 0, min = 0;
		getX();
		getY();
		int layoutDirection = TextUtils
				.getLayoutDirectionFromLocale(Locale.getDefault());
		String unit = getContext().getString(R.string.unit_degree);

		Log.d(TAG, "left = " + left + "; top = " + top + "; right = " + right
				+ "; bottom = " + bottom);
		Log.d(TAG, "height = " + height + "; width = " + width);

		// Every value must be a decimal integer string, since each is passed to Integer.parseInt
		// while finding the range and again while plotting.
		if(height > 0 && width > 0 && mDataList != null && mDataList.size() > 0){
			int dataSize = mDataList.size();
			// If the first line is empty, min and max start at 0, so 0 stays inside the range.
			if (dataSize > 0 && mDataList.get(0).length > 0) {
				min = Integer.parseInt(mDataList.get(0)[0]);
				max = Integer.parseInt(mDataList.get(0)[0]);
			}
			int i;
			for (i=0;i<dataSize;i++) {
				String[] curData = mDataList.get(i);
				for (int j = 0, lenth = curData.length; j < lenth; j++) {
					int temp = Integer.parseInt(curData[j]);
					if (temp > max) {
						max = temp;
					}
					if (temp < min) {
						min = temp;
					}
				}
			}
	
			// A sixth of the height stays free above and below the plotted band. For example,
			// height 300 gives offset 50; with min 10 and max 30, YScale is 200 / 20 = 10, so 30
			// lands at y = 250 - 200 = 50. Equal min and max give YScale 0, putting every point on
			// the baseline.
			int offset = height / 6;
			if ((max - min) > 0) {
				YScale = (height - 2 * offset) / (max - min);
			} else {
				YScale = 0;
			}
	
			Log.d(TAG, "high = " + max + "; low = " + min);
	
			Paint linePaint = new Paint();
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setAntiAlias(true);
			linePaint.setColor(Color.WHITE);
			linePaint.setStrokeWidth(3.0f);
	
			Paint circlePaint = new Paint();
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setAntiAlias(true);
			circlePaint.setColor(Color.WHITE);
			circlePaint.setStrokeWidth(7.0f);
	
			Paint textPaint = new Paint();
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setAntiAlias(true);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(getResources().getDimensionPixelSize(
					R.dimen.weather_line_chart_text_size));
	
			setRobotoLightTypeface(textPaint);

			for(i=0;i<dataSize;i++){
				String[] curData = mDataList.get(i);
				int dataLen = curData.length;
				// Points are spaced evenly, and the first one sits half a step in from the left.
				// For example, width 500 with 5 points gives XScale 100 and x = 50, 150,
				// and so on.
				XScale = width / dataLen;
				XPoint = XScale / 2;
				YPoint = height - offset;
				// Lines marked TEXT_DIRECTION_DOWN put labels mTextLowOffset below each point; any
				// other value puts them mTextHighOffset above.
				int textPosition = mTextDirList.get(i);
				int textOffsetY = -mTextHighOffset;
				if(textPosition == TEXT_DIRECTION_DOWN){
					textOffsetY = mTextLowOffset;
				}
	
				int cx = XPoint;
				int j;
				for (j=0; j<dataLen-1; j++) {
					int x1 = cx;
					// In right-to-left layouts point j takes the mirrored slot dataLen - 1 - j, so
					// the first value appears at the right edge.
					if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
						x1 += (dataLen - 1 - j) * XScale;
					} else {
						x1 += j * XScale;
					}
					int y1 = (int)(YPoint - (Integer.parseInt(curData[j]) - min)*YScale);
					int x2 = cx;
					if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
						x2 += (dataLen - 1 - (j + 1)) * XScale;
					} else {
						x2 += (j + 1) * XScale;
					}
					int y2 = (int)(YPoint - (Integer.parseInt(curData[j+1])-min)*YScale);
					
					// Colors are indexed by point position and shared by all lines; because the
					// paints are reused, points past the end of mDataColors keep the most recently
					// set color, even across lines.
					if(mDataColors != null && j < mDataColors.size()){
						textPaint.setColor(mDataColors.get(j));
						circlePaint.setColor(mDataColors.get(j));
					}
					
					canvas.drawLine(x1, y1, x2, y2, linePaint);
					canvas.drawCircle(x1, y1, mCurvePointSize / 2, circlePaint);
					canvas.drawText(curData[j] + unit, x1
							+ getTextOffsetX(curData[j]), y1 + textOffsetY, textPaint);
				}
				// After the loop j equals dataLen - 1, so this draws the last point's circle and
				// label, which the segment loop leaves out.
				int x = cx;
				if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
					x += (dataLen - 1 - j) * XScale;
				} else {
					x += j * XScale;
				}
				int y = (int)(YPoint - (Integer.parseInt(curData[j])-min)*YScale);
				
				if(mDataColors != null && j < mDataColors.size()){
					textPaint.setColor(mDataColors.get(j));
					circlePaint.setColor(mDataColors.get(j));
				}
				
				canvas.drawCircle(x, y, mCurvePointSize / 2, circlePaint);
				canvas.drawText(curData[j] + unit, x
						+ getTextOffsetX(curData[j]), y + textOffsetY, textPaint);
			}
		}
	}

	/**
	 * Shifts a label left by mTextHighOffset, or by half that for one-character values; with an
	 * offset of 20, "25" moves 20 pixels left and "5" moves 10.
	 */
	private int getTextOffsetX(String str) {
		int offset = -mTextHighOffset;
		if (str.length() == 1) {
			offset = offset / 2;
		}
		return offset;
	}

	private int YCoord(String temp) {
		int reVal = -999;
		try {
			reVal = Integer.parseInt(temp);
			reVal = YPoint - YScale * reVal
					/ Integer.parseInt(YLabel[1]);
		} catch (Exception e) {
		}
		return reVal;
	}

}
