/*
 * Lists the site's scenarios and plays one when its row is tapped. The view model supplies the
 * list, which the adapter shares by reference, so onResume refills that same list in place and
 * toggles the empty view. A tap runs the scenario through the view model and follows the returned
 * request id with a SingleRequestObservable: success spins the row's feedback icon and stops
 * listening, failure is logged, and onPause drops any pending listener.
 */
package com.telletor.tydom.app.scenario;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.profiling.UserProfiling;
import com.telletor.tydom.app.viewmodel.ScenariosListViewModel;
import com.telletor.tydom.app.viewmodel.SingleRequestObservable;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppScenario;
import com.telletor.tydom.contract.managers.impl.json.JsonUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenarioFragment extends Fragment implements OnClickListener {

  /**
   * Log lines carry the JsonUtils logger name, not this class's.
   */
  private static Logger log = LoggerFactory.getLogger(JsonUtils.class);

  private ScenariosListViewModel vm;

  private List<AppScenario> dataset;

  /**
   * One observer is shared by every tap; it is unsubscribed in onPause and after a successful
   * request.
   */
  private SingleRequestObservable requestObservable;

  private View emptyScenarioView;

  private ScenarioListAdapter adapter;

  private FirebaseAnalytics mFirebaseAnalytics;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Both are created with the view, so each view recreation builds fresh ones.
    vm = new ScenariosListViewModel(getActivity());
    requestObservable = new SingleRequestObservable(getContext().getContentResolver());
    return inflater.inflate(R.layout.scenario_layout, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Obtain the FirebaseAnalytics instance.
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getContext());

    emptyScenarioView = view.findViewById(R.id.scenario_empty_layout);
    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.scenario_list);
    recyclerView.setHasFixedSize(true);
    // This list object becomes the adapter's backing list; onResume changes it in place instead of
    // reassigning it, so the adapter sees the changes.
    dataset = vm.getScenarioList(getContext());

    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);

    adapter = new ScenarioListAdapter(getContext(), dataset, this);

    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onResume() {
    super.onResume();
    dataset.clear();
    dataset.addAll(vm.getScenarioList(getContext()));
    // An empty list shows the placeholder, otherwise it is hidden; notifyDataSetChanged then
    // redraws the rows.
    if (dataset.isEmpty()) {
      emptyScenarioView.setVisibility(View.VISIBLE);
    }
    else {
      emptyScenarioView.setVisibility(View.GONE);
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onPause() {
    // Stops listening for request updates when the fragment pauses; a request still running then
    // gives no feedback.
    requestObservable.unsubscribe();
    super.onPause();
  }

  @Override
  public void onClickScenario(int position, final FeedbackAnimator feedbackAnimator) {
    UserProfiling.addEvent(mFirebaseAnalytics, "cmd_scenario");
    // position indexes the current dataset, which matches the adapter's rows because both share
    // the same list.
    final long scenarioId = dataset.get(position).getId();
    long requestId = vm.executeScenario(scenarioId);

    // The listener keeps scenarioId and the row's animator for use when the request state changes.
    requestObservable.subscribe(vm.getSite(), requestId, new IRequestListener() {
      @Override
      public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        // 2: request succeeded, 3: request failed
        switch (state) {
          case TydomContract.TydomRequestContract.STATE_OK:
            feedbackAnimator.animate();
            log.debug("Playing scenario {}", scenarioId);
            // Only success unsubscribes; after a failure the subscription stays until onPause or
            // the next success.
            requestObservable.unsubscribe();
            break;
          case TydomContract.TydomRequestContract.STATE_FAILURE:
            log.error("Failed to play scenario {}. Error : {}", scenarioId, error);
            break;
          // Any other state is only logged.
          default:
            log.debug("Got scenario request state {} while trying to play scenario {}", state, scenarioId);
        }
      }
    });
  }
}
