/*
 * Defines a tutorial as an id and optional image name plus a mutable list of steps, with Step as a
 * nested immutable value. Instances come from create, and addStep appends steps in any order.
 * getSteps sorts that shared list by step number in place before returning it. The list takes no
 * part in equality or hashing, which cover only id and image name.
 */
package com.telletor.tydom.app.catalog.data;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Tutorial {

    // Private logger
    private static Logger log = LoggerFactory.getLogger(Tutorial.class);

    public abstract int id();

    @Nullable
    public abstract String imageName();

    public abstract static class Step {

        @Nullable
        public abstract String imageName();

        @Nullable
        public abstract String videoName();

        public abstract boolean autoPlay();

        public abstract int step();

        public abstract String text();

        public static Step create(
                @Nullable String imageName,
                @Nullable String videoName,
                boolean autoPlay,
                int step,
                String text
        ) {
            return new AutoValue_Tutorial_Step(imageName, videoName, autoPlay, step, text);
        }
    }

    /**
     * Ordered list of {@link Step}.
     */
    private ArrayList<Step> _stepsList = new ArrayList<>();

    public static Tutorial create(
            int id,
            @Nullable String imageName
    ) {
        return new AutoValue_Tutorial(id, imageName);
    }

    // Helpers ---
    public void addStep(Step step) {
        // Appends without sorting or checking for duplicates; order is restored only when getSteps
        // is next called.
        _stepsList.add(step);
    }

    /**
     * Accessor for steps defined in tutorial.
     *
     * @return list of step of tutorial.
     */
    public List<Step> getSteps() {
        // Sort step list
        if (_stepsList != null) {
            // Sorts the stored list itself on every call and returns the live internal list;
            // Collections.sort is stable, so steps with equal numbers keep their insertion order.
            Collections.sort(_stepsList, new Comparator<Step>() {

                @Override
                public int compare(Step step1, Step step2) {
                    int st1 = step1.step();
                    int st2 = step2.step();
                    // Compares instead of subtracting, so extreme values such as Integer.MIN_VALUE
                    // against 1 still order correctly without overflow.
                    return (st1 < st2) ? -1 : (st1 == st2) ? 0 : 1;
                }
            });
        }
        return _stepsList;
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("Tutorial{");
        sb.append("id=").append(id());
        sb.append(", imageName=").append(imageName());
        sb.append(", steps={\n");
        // Walks the list in its current order, which is insertion order unless getSteps has sorted
        // it.
        for (Step step : _stepsList) {
            sb.append("    imageName=").append(step.imageName());
            sb.append(", videoName=").append(step.videoName());
            sb.append(", autoPlay=").append(step.autoPlay());
            sb.append(", step=").append(step.step());
            sb.append(", text=").append(step.text());
            sb.append("\n");
        }
        sb.append("    }\n");

        return sb.toString();
    }
}
