/*
 * Supplies one ViewPager page per tutorial step: getCount follows the step list, instantiateItem
 * inflates a page, fills it from the step at that position and adds it to the container, and
 * destroyItem removes it again. Each page shows either the step's image or, when there is no
 * image, its looping video, plus a step counter and the explanation text. The view fields are
 * overwritten on every instantiateItem call, so they refer to the page built most recently, not
 * necessarily to the page on screen.
 */
package com.telletor.tydom.app.settings;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.telletor.tydom.app.R;

import java.util.ArrayList;

class SettingsTutorialPagerAdapter extends PagerAdapter {

    private Context _context;

    /**
     * Root of the page inflated last; instantiateItem returns it as the page key that
     * isViewFromObject compares against.
     */
    private ViewGroup _layout;

    private TextView _currentStep;

    private TextView _totalSteps;

    private TextView _explanation;

    private ImageView _image;

    private VideoView _video;

    /**
     * Kept by reference as passed in, so its size and order define the page count and which step
     * each position shows.
     */
    private ArrayList<SettingsTutotialStep> _stepsArray;

    SettingsTutorialPagerAdapter(Context context, ArrayList<SettingsTutotialStep> stepsArray) {
        _context = null;
        _layout = null;
        _currentStep = null;
        _totalSteps = null;
        _explanation = null;
        _image = null;
        _video = null;
        _stepsArray = new ArrayList<>();
        _context = context;
        _stepsArray = stepsArray;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the inflated view itself, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final LayoutInflater inflater = LayoutInflater.from(_context);
        // Inflated with attachToRoot false and then added explicitly, since PagerAdapter expects
        // instantiateItem to add the page to the container itself.
        _layout = (ViewGroup) inflater.inflate(R.layout.settings_tutorial_pager_layout, container, false);
        container.addView(_layout);

        _currentStep = (TextView) _layout.findViewById(R.id.settings_tutorial_pager_current_step);
        _totalSteps = (TextView) _layout.findViewById(R.id.settings_tutorial_pager_total_steps);
        _explanation = (TextView) _layout.findViewById(R.id.settings_tutorial_pager_explanation);
        _image = (ImageView) _layout.findViewById(R.id.settings_tutorial_pager_image);
        _video = (VideoView) _layout.findViewById(R.id.settings_tutorial_pager_video);

        final SettingsTutotialStep step = _stepsArray.get(position);

        // An image takes precedence over a video; a step with neither leaves both views at the
        // layout's own visibility.
        if (step.getImage() != null) {
            _video.setVisibility(View.GONE);
            _image.setVisibility(View.VISIBLE);
            _image.setImageDrawable(step.getImage());
        } else if (step.getVideoPath() != null) {
            _image.setVisibility(View.GONE);
            _video.setVisibility(View.VISIBLE);
            final MediaController mediaController = new MediaController(_context);
            // The controller is attached but hidden, so no playback controls appear over the
            // video.
            mediaController.setVisibility(View.GONE);
            _video.setMediaController(mediaController);
            _video.setVideoURI(Uri.parse(step.getVideoPath()));
            _video.setZOrderOnTop(true);
            // Position 100 ms is requested both here and again once the player is prepared, where
            // looping is also enabled so the video repeats after it ends.
            _video.seekTo(100);
            _video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.seekTo(100);
                    mediaPlayer.setLooping(true);
                }

            });
            // Playback starts only when the step is both visible and auto-play; otherwise the
            // video stays at the sought position.
            if (step.isVisible() && step.isAutoPlay()) _video.start();
        }

        // The counter is 1-based: position 0 is formatted as 1, and the total is the list size, so
        // the last of three steps shows 3 and 3.
        _currentStep.setText(String.format(_context.getString(R.string.ASSOCIATION_CURRENT_STEP_LABEL), (position + 1)));
        _totalSteps.setText(String.format(_context.getString(R.string.ASSOCIATION_TOTAL_STEP_LABEL), _stepsArray.size()));
        _explanation.setText(step.getExplanation());

        return _layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned as this page's key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return _stepsArray.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat every page as changed, so notifyDataSetChanged
        // rebuilds all pages from the current step list.
        return POSITION_NONE;
    }
}
