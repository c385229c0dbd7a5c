package com.dalsatro.ba200.customview;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener with empty callbacks; subclasses override only what they need.
 */
public class SimpleAnimatorListenerAdapter extends AnimatorListenerAdapter {
}
