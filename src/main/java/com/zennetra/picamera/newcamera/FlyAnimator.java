/*
 * Replaces the default item animator's add animation. Each added row starts one root-view width to
 * the right and fully transparent, then slides into place while fading in over the add duration.
 * When the slide ends, or is cut short through endAnimation, the row is set back to no offset and
 * full opacity, so a recycled view is never reused half moved.
 */
package com.zennetra.picamera.newcamera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets newly found devices fly into the list from the right while fading in.
 */
public class FlyAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.setTranslationX(view.getRootView().getWidth());
        view.setAlpha(0f);
        view.animate().translationX(0f).alpha(1f).setDuration(getAddDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the listener so a later animation on this recycled view does not
                        // call dispatchAddFinished for this holder again.
                        view.animate().setListener(null);
                        view.setTranslationX(0f);
                        view.setAlpha(1f);
                        dispatchAddFinished(holder);
                    }
                }).start();
        // False tells RecyclerView there is nothing for runPendingAnimations to do; this animation
        // has already started and reports itself through dispatchAddFinished.
        return false;
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder item) {
        item.itemView.animate().cancel();
        item.itemView.setTranslationX(0f);
        item.itemView.setAlpha(1f);
        super.endAnimation(item);
    }
}
