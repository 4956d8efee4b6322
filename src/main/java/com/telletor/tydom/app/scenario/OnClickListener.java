/*
 * Callback from the scenario list to its host, giving the tapped row's position and an animator
 * for that row's feedback icon.
 */
package com.telletor.tydom.app.scenario;

public interface OnClickListener {

  void onClickScenario(int position, FeedbackAnimator feedbackAnimator);
}
