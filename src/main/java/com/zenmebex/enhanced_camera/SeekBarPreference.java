package com.zenmebex.enhanced_camera;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Int preference edited in a dialog. The SeekBar runs from 0 to maxValue - minValue, and every
 * value is shifted by minValue going in and out.
 */
public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView currentValueText;
    private final int minValue;
    private final int maxValue;
    private final int defaultValue;
    private int currentValue;

    @Override
    public CharSequence getSummary() {
        // The summary must be set and must contain an int format specifier such as %d, which is
        // filled with the persisted value.
        return String.format(super.getSummary().toString(), getPersistedInt(defaultValue));
    }

    /**
     * Attribute fallbacks are min 0, max 100 and default 50.
     */
    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        String NS = "http://schemas.android.com/apk/res/com.rasev.camera_record_light";

        this.minValue = attrs.getAttributeIntValue(NS, "minValue", 0);
        this.maxValue = attrs.getAttributeIntValue(NS, "maxValue", 100);
        this.defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue",
                50);
    }

    @Override
    protected View onCreateDialogView() {

        // Re-read each time the dialog opens, so a drag that was cancelled does not carry over.
        currentValue = getPersistedInt(defaultValue);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_slider, null);

        TextView minValueText = (TextView) layout.findViewById(R.id.min_value);
        minValueText.setText(Integer.toString(minValue));

        TextView maxValueText = (TextView) layout.findViewById(R.id.max_value);
        maxValueText.setText(Integer.toString(maxValue));

        seekBar = (SeekBar) layout.findViewById(R.id.seek_bar);
        // Example: min 10, max 60 gives a bar of 0..50, and a stored 35 shows progress 25.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(currentValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);

        currentValueText = (TextView) layout.findViewById(R.id.current_value);
        currentValueText.setText(Integer.toString(currentValue));

        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Cancelling persists nothing and sends no change notification.
        if (!positiveResult) {
            return;
        }

        if (shouldPersist()) {
            persistInt(currentValue);
        }

        notifyChanged();
    }

    @Override
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
        // Example: progress 25 with min 10 gives 35.
        currentValue = newValue + minValue;
        currentValueText.setText(Integer.toString(currentValue));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

}
