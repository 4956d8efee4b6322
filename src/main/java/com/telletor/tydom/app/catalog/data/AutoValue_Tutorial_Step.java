/*
 * Immutable holder for one tutorial step, created through Tutorial.Step.create. It holds optional
 * image and video names, an autoPlay flag, the step number that Tutorial.getSteps sorts by, and
 * required text. Only a null text is rejected at construction; the two names may be null and are
 * compared and hashed null-safely.
 */
package com.telletor.tydom.app.catalog.data;

import android.support.annotation.Nullable;

final class AutoValue_Tutorial_Step extends Tutorial.Step {

  private final String imageName;
  private final String videoName;
  private final boolean autoPlay;
  private final int step;
  private final String text;

  AutoValue_Tutorial_Step(
      @Nullable String imageName,
      @Nullable String videoName,
      boolean autoPlay,
      int step,
      String text) {
    this.imageName = imageName;
    this.videoName = videoName;
    this.autoPlay = autoPlay;
    this.step = step;
    // text is the only field checked, because equals and hashCode call text.equals and
    // text.hashCode directly.
    if (text == null) {
      throw new NullPointerException("Null text");
    }
    this.text = text;
  }

  @Nullable
  @Override
  public String imageName() {
    return imageName;
  }

  @Nullable
  @Override
  public String videoName() {
    return videoName;
  }

  @Override
  public boolean autoPlay() {
    return autoPlay;
  }

  @Override
  public int step() {
    return step;
  }

  @Override
  public String text() {
    return text;
  }

  @Override
  public String toString() {
    return "Step{"
        + "imageName=" + imageName + ", "
        + "videoName=" + videoName + ", "
        + "autoPlay=" + autoPlay + ", "
        + "step=" + step + ", "
        + "text=" + text
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Tutorial.Step) {
      Tutorial.Step that = (Tutorial.Step) o;
      // Two steps with the same step number but different text are unequal, even though the sort
      // in Tutorial.getSteps treats them as ties.
      return ((this.imageName == null) ? (that.imageName() == null) : this.imageName.equals(that.imageName()))
           && ((this.videoName == null) ? (that.videoName() == null) : this.videoName.equals(that.videoName()))
           && (this.autoPlay == that.autoPlay())
           && (this.step == that.step())
           && (this.text.equals(that.text()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (imageName == null) ? 0 : this.imageName.hashCode();
    h *= 1000003;
    h ^= (videoName == null) ? 0 : this.videoName.hashCode();
    h *= 1000003;
    // autoPlay mixes in 1231 for true and 1237 for false.
    h ^= this.autoPlay ? 1231 : 1237;
    h *= 1000003;
    h ^= this.step;
    h *= 1000003;
    h ^= this.text.hashCode();
    return h;
  }

}
