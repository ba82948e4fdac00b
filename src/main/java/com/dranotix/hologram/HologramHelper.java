package com.dranotix.hologram;

import android.animation.ValueAnimator;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.Nullable;
import android.view.animation.LinearInterpolator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper class used for start the required sensors and animations for the HologramView
 */
public class HologramHelper implements SensorEventListener {

    private static final int ANIMATION_DURATION = 2000;

    private static final float ALPHA = 0.25f; //smoothing factor of the low-pass filter
    private SensorManager sensorManager;
    private float[] accelSensorValues = new float[]{0f, 0f, 0f};
    private final Set<HologramView> hologramViewList;
    private ValueAnimator automaticAnimation;

    /**
     * An explicit null array gives an empty set; a view passed twice is held only once.
     */
    public HologramHelper(@Nullable HologramView... hologramViews) {
        if (hologramViews == null) {
            hologramViewList = new HashSet<>();
        } else {
            hologramViewList = new HashSet<>(Arrays.asList(hologramViews));
        }
    }

    /**
     * Registers the object to the system sensors as an event listener, and starts the sensor.
     * If no sensor exists, it will play an animation instead
     *
     * @param context to get the system service
     */
    public void register(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> accelSensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        // With no accelerometer a looping animation moves the shift instead of sensor input, and
        // the views held at each frame, including views added later, are redrawn with it.
        if (accelSensors == null || accelSensors.size() == 0) {
            startAutomaticAnimation();
        } else {
            // Only the first accelerometer listed is used.
            sensorManager.registerListener(this, accelSensors.get(0), SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Unregister the object from listening to system sensors
     */
    public void unregister() {
        if (automaticAnimation != null) {
            automaticAnimation.cancel();
            automaticAnimation = null;
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        // Also recycles the delegate's masks, which every hologram view shares, and resets its
        // stored size so the next layout rebuilds them.
        HologramViewDelegate.getInstance().onDestroy();
    }

    public void addHologramView(HologramView hologramView) {
        hologramViewList.add(hologramView);
    }

    public void removeHologramView(HologramView hologramView) {
        hologramViewList.remove(hologramView);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelSensorValues = lowPass(event.values, accelSensorValues);
        }

        // Y goes through the delegate's frame-of-reference mapping and X is stored as is. Example:
        // a Y reading of 9.8 scales to 0.98, then maps to 0.96.
        HologramViewDelegate.getInstance().setShiftY(normalizeAccelInput(accelSensorValues[1]));
        HologramViewDelegate.getInstance().setShiftX(normalizeAccelInput(accelSensorValues[0]));

        for (HologramView view : hologramViewList) {
            view.update();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /*
    * Low-pass filter smoothing the raw sensor values into the output array
    */
    protected float[] lowPass(float[] input, float[] output) {
        // With no history the raw reading passes through; otherwise output is updated in place and
        // returned.
        if (output == null) return input;

        for (int i = 0; i < input.length; i++) {
            // Each axis moves a quarter of the way toward the new reading: from 0 with input 8,
            // the output becomes 0 + 0.25 × 8 = 2.
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Scales the raw accelerometer value down by a factor of ten
     * @param accelInput from the sensor
     * @return scaled shift amount
     */
    private float normalizeAccelInput(float accelInput) {
        // A reading of 9.81 gives 0.981; no clamping is done here.
        return accelInput / 10f;
    }

    private void startAutomaticAnimation() {
        // The shift goes to the shared delegate, as sensor readings do: X goes 0 to 1 and back to
        // 0, then Y does, each in ANIMATION_DURATION. The animator repeats until unregister
        // cancels it; with animations turned off it ends after one frame.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 2f);
        animator.setDuration(2 * ANIMATION_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float phase = value % 1f;
                float shift = phase < 0.5f ? 2f * phase : 2f - 2f * phase;
                if (value < 1f) {
                    HologramViewDelegate.getInstance().setShiftX(shift);
                } else {
                    HologramViewDelegate.getInstance().setShiftY(shift);
                }
                for (HologramView view : hologramViewList) {
                    view.update();
                }
            }
        });
        automaticAnimation = animator;
        animator.start();
    }
}
