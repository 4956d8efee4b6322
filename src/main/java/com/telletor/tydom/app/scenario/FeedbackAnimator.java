/*
 * Spins a feedback view one full turn over one second, then snaps its rotation back to 0, so the
 * next animate call turns it again.
 */
package com.telletor.tydom.app.scenario;

import android.view.View;

public class FeedbackAnimator {

  private View feedback;

  public FeedbackAnimator(View feedback) {
    this.feedback = feedback;
  }

  public void animate() {
    feedback.animate().rotation(360).setDuration(1000).withEndAction(new Runnable() {
      @Override
      public void run() {
        feedback.animate().rotation(0).setDuration(0);
      }
    }).start();
  }
}
