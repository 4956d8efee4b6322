/*
 * RecyclerView adapter over a list it holds by reference: each row shows the scenario's picto and
 * name, and a tap reports the row position and a FeedbackAnimator wrapping that row's feedback
 * icon to the OnClickListener. Since the list is not copied, the owner must call a notify method
 * after changing it.
 */
package com.telletor.tydom.app.scenario;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.contract.managers.AppScenario;

import java.util.List;

public class ScenarioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<AppScenario> dataset;
  private Context context;
  private OnClickListener onClickListener;

  public ScenarioListAdapter(Context context, List<AppScenario> dataset, OnClickListener onClickListener) {
    this.context = context;
    this.dataset = dataset;
    this.onClickListener = onClickListener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.scenario_item_cell, parent, false);
    return new ViewHolder(view);
  }

  /**
   * The cast holds because onCreateViewHolder only creates this ViewHolder type.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((ViewHolder) holder).bindItem(dataset.get(position), position);
  }

  @Override
  public int getItemCount() {
    return dataset.size();
  }

  /**
   * An inner, non-static class, so it can use the adapter's context and listener.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {

    private ImageView picto;
    private ImageView feedback;
    private TextView name;

    private View itemView;

    public ViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      picto = (ImageView) itemView.findViewById(R.id.scenario_picto);
      name = (TextView) itemView.findViewById(R.id.scenario_name);
      feedback = (ImageView) itemView.findViewById(R.id.scenario_feedback);
    }

    public void bindItem(AppScenario scenario, final int position) {
      // 0 means no picto was found; the image is then cleared.
      int res = PictosUtils.getScenarioBlackPictoId(context, scenario.getPicto());
      if (res != 0) {
        picto.setImageDrawable(ContextCompat.getDrawable(context, AppUtils.getAttrResource(context, res)));
      } else {
        picto.setImageDrawable(null);
      }
      name.setText(scenario.getName());

      // The click listener is replaced on every bind, so a recycled view reports its new position
      // rather than the one it was first bound to.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onClickListener.onClickScenario(position, new FeedbackAnimator(feedback));
        }
      });
    }
  }
}
