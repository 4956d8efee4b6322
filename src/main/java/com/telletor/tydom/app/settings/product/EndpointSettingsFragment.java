/*
 * Shows the settings screen for one endpoint, whose id comes from the fragment arguments, and
 * routes each setting to a dialog, a stored preference, the endpoint view model or another
 * settings screen. onCreateView creates and binds the EndpointViewModel. onViewCreated then loads
 * the endpoint and classifies it through AppEndpointFactory. It uses that type and the endpoint
 * metadata to build the one advanced-options block shown in the RecyclerView and to show or hide
 * the fixed cells. Row taps come back through onItemSettingsProductClick, while fixed cells
 * navigate through the host activity's ISettingsFragmentNavigation. Deletion runs as confirm, lock
 * back navigation and spin, call DeleteEndpointViewModel.delete, then undo the lock in onDelete,
 * whose listener is subscribed in onResume and unsubscribed in onPause.
 */
package com.telletor.tydom.app.settings.product;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.IBackCancelation;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.PreferenceConnector;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.SettingsProductLayoutBinding;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.app.viewmodel.DeleteEndpointViewModel;
import com.telletor.tydom.app.viewmodel.EndpointViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppAlarmEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalPlusEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppConsoEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterBsoDimmerEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppUnknownEndpointUtils;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most dialogs are rebuilt on every show and kept in a field so that their anonymous listener can
 * dismiss them by reading that field at click time. The two consumption unit dialogs are built
 * once and reused.
 */
public class EndpointSettingsFragment extends Fragment implements SettingsProductAdapter.OnItemClickListener, DeleteEndpointViewModel.IDeleteEndpointListener
{
  private EndpointViewModel _productSettingsVM;
  private DeleteEndpointViewModel _deleteProductVM;
  private ConnectionViewModel _connectionVM;
  /**
   * The host activity cast to its navigation interface in onViewCreated; it stays null until then,
   * and every navigating cell reads it only when tapped.
   */
  private ISettingsFragmentNavigation _clickListener = null;
  private View _backButton = null;
  private View _backButtonImg = null;
  private View _productNameCell = null;
  private View _productPictoCell = null;
  private View _productFavorisCell = null;
  private TextView _unitChoiceTv2;
  private TextView _instantUnitTv2;
  private View _pictoCellArrow = null;
  private View _nameCellArrow = null;
  private CustomDialog _instantUnitDialog;
  private CustomDialog _unitChoiceDialog;
  /**
   * Created again on each maintenance check rather than during setup.
   */
  private EndpointManager _endpointManager;

  private ImageView cellproductPictoIv;
  private SwitchCompat favorisSwitch;
  private ProgressBar _spinner;
  /**
   * Non-null only between a confirmed delete and the onDelete result that cancels it.
   */
  private ObjectAnimator _spinnerRotation;
  private Dialog favorisDialog;
  private Dialog maintenanceTyxalDialog;
  /**
   * Shared by several one-button dialogs; each show method overwrites it with a listener bound to
   * its own dialog field.
   */
  private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener;
  private CustomDialog.OnClickButtonDialogListener onClickButtonMaintenanceDialogListener;
  SettingsActivity _parentActivity = null;

  private RecyclerView _recyclerView;
  private RecyclerView.LayoutManager _layoutManager;
  private RecyclerView.Adapter _adapter;
  /**
   * The same list instance is handed to SettingsProductAdapter, so it is filled before the adapter
   * is created. It holds a single block item whose sub-items are the rows.
   */
  ArrayList<SettingItem> _dataset = new ArrayList<SettingItem>();
  private CustomDialog localisationProductDialog = null;
  private CustomDialog modeAssoProductDialog = null;
  private CustomDialog deleteProductDialog = null;
  private CustomDialog deleteProductErrorDialog = null;
  private CustomDialog maskedProductDialog = null;
  private View _consoEnergyCostCell = null;
  private View _consoEnergyCostCellArrow = null;
  private View _consoUnitChoiceCell = null;
  private View _consoInstantUnitCell = null;

  private final Logger log = LoggerFactory.getLogger(EndpointSettingsFragment.class);

  /**
   * Read from the "SettingsItemId" argument and left at 0 when the fragment has no arguments;
   * passed to every navigation call and to delete.
   */
  long _settingItemId;
  /**
   * Set to true only when the endpoint has metadata and that metadata lacks a "localisation" (or,
   * for the next flag, "modeAsso") object; an endpoint with null metadata keeps both cells.
   */
  private boolean hideLocalisationCell = false;
  private boolean hideModeAssoCell = false;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The id must be read here because onViewCreated initializes the view model with it right
    // after this method returns.
    Bundle bundle = getArguments();
    if (bundle != null)
    {
      _settingItemId = bundle.getLong("SettingsItemId");
    }

    SettingsProductLayoutBinding view = DataBindingUtil.inflate(inflater, R.layout.settings_product_layout, container, false);
    // Created here rather than in onViewCreated because the binding needs it before the root view
    // is returned; initialize fills it later.
    _productSettingsVM = new EndpointViewModel();
    view.setEndpoint(_productSettingsVM);
    return view.getRoot();
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    _productSettingsVM.initialize(getActivity(), _settingItemId);

    // Created before the null check below so that onResume and onPause, which subscribe and
    // unsubscribe it, have an instance even when the endpoint is missing.
    _deleteProductVM = new DeleteEndpointViewModel(getActivity());

    Endpoint.WithUser endpoint = _productSettingsVM.getEndpointWithUser();
    // With no endpoint, setup stops here: no cells, listeners, adapter or spinner are wired, and
    // the screen keeps its inflated defaults.
    if (endpoint == null)
    {
      log.error("No endpoint with id {}", _settingItemId);
      return;
    }

    // Check if Localisation and Mode d'assos cells have to displayed
    if (endpoint.getMetadata() != null && TydomParser.getJsonObjectFromName(endpoint.getMetadata(),"localisation") == null)
    {
      hideLocalisationCell = true;
    }

    if (endpoint.getMetadata() != null && TydomParser.getJsonObjectFromName(endpoint.getMetadata(),"modeAsso") == null)
    {
      hideModeAssoCell = true;
    }

    final AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
    // The factory maps the endpoint to a utility subclass, and the instanceof checks below decide
    // which rows and cells apply. For example, an AppShutterBsoDimmerEndpointUtils result adds the
    // slope row, and an AppConsoEndpointUtils result shows the consumption block and hides the
    // picto cell.
    AppEndpointUtils appEndpointUtils = appEndpointFactory.getAppEndpoint(endpoint);
    boolean isRepeater = appEndpointFactory.isRepeater(appEndpointUtils);
    boolean disableFavoritePicto = isRepeater || appEndpointUtils instanceof AppUnknownEndpointUtils || appEndpointUtils instanceof AppConsoEndpointUtils;
    boolean isAlarm = appEndpointUtils instanceof AppAlarmEndpointUtils;
    boolean isConso = appEndpointUtils instanceof AppConsoEndpointUtils;
    boolean isAlarmTyxal = appEndpointUtils instanceof AppAlarmTyxalEndpointUtils;
    boolean isShutterBsoDimmer = appEndpointUtils instanceof AppShutterBsoDimmerEndpointUtils;

    // Cleared first so that a repeated onViewCreated on the same instance does not stack a second
    // block onto the list the adapter reads.
    _dataset.clear();

    // Each row gets a fixed numeric id, but onItemSettingsProductClick dispatches clicks by row
    // text, not by id.
    SettingItem bloc1 = new SettingItem(0, getString(R.string.SETTING_PRODUCT_OPTION_AVANCEES), SettingItem.TYPE_ITEM_WITH_IMAGE_SWITCH);
    // The block switch starts from the stored advanced-options preference, which is false on first
    // use; toggles are written back through onAdvancedOptionChecked.
    bloc1.setExtraData(getAdvancedOptionChecked());
    SettingItem pLocalisation = new SettingItem(1, getString(R.string.SETTING_PRODUCT_LOCALISER), SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW);
    SettingItem pAccessCode = new SettingItem(2, getString(R.string.ALARME_ACCESS_CODE), SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_WITH_ARROW);
    SettingItem pAsso = new SettingItem(3, getString(R.string.SETTING_PRODUCT_MODE_ASSO), SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW);
    SettingItem pDownloadNoyau = new SettingItem(4, getString(R.string.ALARM_TELECHARGER_NOYAU), SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_WITH_ARROW);
    SettingItem pMasked = new SettingItem(5, getString(R.string.SETTING_PRODUCT_MASKED), SettingItem.TYPE_SUBITEM_WITHOUT_IMAGE_SWITCH);
    // The masked and slope rows take their switch state from the current view model values.
    pMasked.setExtraData(_productSettingsVM.isHide());
    SettingItem pSlope180 = new SettingItem(7, getString(R.string.SETTING_PRODUCT_WIDGET_BEHAVIOR_BSO_DIMMER), SettingItem.TYPE_SUBITEM_WITHOUT_IMAGE_SWITCH);
    pSlope180.setExtraData(_productSettingsVM.isSlope180());
    SettingItem pSuppress = new SettingItem(8, getString(R.string.SETTINGS_DELETE), SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW);

    // specific view for conso
    if (isConso)
    {
      // The consumption block is made visible only for consumption endpoints. Its cell fields and
      // unit text views stay null otherwise, and they are reached only from this branch and from
      // the dialogs its cells open.
      final View consumptionBlock = view.findViewById(R.id.settings_consumption_block);
      consumptionBlock.setVisibility(View.VISIBLE);
      _consoEnergyCostCell = consumptionBlock.findViewById(R.id.product_settings_energy_cost_cell);
      ((TextView) _consoEnergyCostCell.findViewById(R.id.settings_cell_text)).setText(R.string.CONSO_ENERGY_COST);
      ((ImageView) _consoEnergyCostCell.findViewById(R.id.settings_cell_left_image)).setImageDrawable(ContextCompat.getDrawable(getContext(),
          AppUtils.getAttrResource(getContext(), R.attr.conso_picto_cout)));

      _consoEnergyCostCellArrow = _consoEnergyCostCell.findViewById(R.id.settings_cell_arrow);
      _consoEnergyCostCell.setOnClickListener(new View.OnClickListener()
      {
        @Override public void onClick(View v)
        {
          // Slides the arrow 120 pixels right over 300 ms. The end action then snaps it back with
          // zero duration after a 100 ms delay and opens the energy cost screen, so navigation
          // happens only after the slide finishes.
          _consoEnergyCostCellArrow.animate().translationX(120).setDuration(300).setInterpolator(new AccelerateInterpolator())
              .withEndAction(new Runnable()
              {
                @Override public void run()
                {
                  _consoEnergyCostCellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                  _clickListener.startConsoEnergyCostFragment(_settingItemId);
                }
              })
              .start();
        }
      });

      _consoUnitChoiceCell = consumptionBlock.findViewById(R.id.product_settings_unit_choice_cell);
      ((TextView) _consoUnitChoiceCell.findViewById(R.id.settings_cell_text)).setText(R.string.CONSO_UNIT_CHOICE);
      _unitChoiceTv2 = (TextView) _consoUnitChoiceCell.findViewById(R.id.settings_cell_extra_text);
      // Shows the stored choice: PREF_DISPLAY_COST true gives the euro label, and false or unset
      // gives kWh.
      _unitChoiceTv2.setText(getUnitChoice());
      ((ImageView) _consoUnitChoiceCell.findViewById(R.id.settings_cell_left_image)).setImageDrawable(ContextCompat.getDrawable(getContext(),
          AppUtils.getAttrResource(getContext(), R.attr.conso_picto_choix_unite)));
      _consoUnitChoiceCell.setOnClickListener(new View.OnClickListener()
      {
        @Override public void onClick(View v)
        {
          showUnitChoiceDialog();
        }
      });

      _consoInstantUnitCell = consumptionBlock.findViewById(R.id.product_settings_instant_unit_cell);
      ((TextView) _consoInstantUnitCell.findViewById(R.id.settings_cell_text)).setText(R.string.CONSO_INSTANT_UNIT);
      _instantUnitTv2 = (TextView) _consoInstantUnitCell.findViewById(R.id.settings_cell_extra_text);
      // Shows the stored choice: PREF_INST_UNITY true gives watts, and false or unset gives
      // amperes.
      _instantUnitTv2.setText(getInstantUnit());
      ((ImageView) _consoInstantUnitCell.findViewById(R.id.settings_cell_left_image)).setImageDrawable(ContextCompat.getDrawable(getContext(),
          AppUtils.getAttrResource(getContext(), R.attr.conso_picto_unite_inst)));
      _consoInstantUnitCell.setOnClickListener(new View.OnClickListener()
      {
        @Override public void onClick(View v)
        {
          showInstantUnitDialog();
        }
      });
    }

    // If localisation infos are not available, hide localisation cell
    if (!hideLocalisationCell)
    {
      bloc1.addSubItem(pLocalisation);
    }

    // If mode d'assos infos are not available, hide mode d'assos cell
    if (!hideModeAssoCell)
    {
      bloc1.addSubItem(pAsso);
    }

    // The access code and core download rows are added only when the factory result is an
    // AppAlarmTyxalEndpointUtils instance.
    if (isAlarmTyxal)
    {
      bloc1.addSubItem(pAccessCode);
      bloc1.addSubItem(pDownloadNoyau);
    }
    if (isShutterBsoDimmer)
    {
      bloc1.addSubItem(pSlope180);
    }
    // Delete is always the last sub-item. Localisation, mode d'assos, access code, core download
    // and slope entries, then hide, come before it in that order when present.
    bloc1.addSubItem(pMasked);
    bloc1.addSubItem(pSuppress);

    _dataset.add(bloc1);

    _productSettingsVM.setNew(false);

    // Kept as the owner activity for the dialogs built later; the cast requires the host to be a
    // SettingsActivity.
    _parentActivity = (SettingsActivity) getActivity();
    View _exitButton = view.findViewById(R.id.exit_button);
    ImageView _exitIv = (ImageView) view.findViewById(R.id.settings_my_product_exit_iv);
    // On tablets the exit controls become INVISIBLE, so they keep their layout space, and the icon
    // also stops taking clicks.
    if (AppUtils.isOnTablet(getContext()))
    {
      // hide _exitButton
      _exitButton.setVisibility(View.INVISIBLE);
      _exitIv.setVisibility(View.INVISIBLE);
      _exitIv.setClickable(false);
    }

    _backButton = view.findViewById(R.id.settings_my_product_back_button);
    _backButtonImg = view.findViewById(R.id.settings_my_product_back_button_img);
    _productNameCell = view.findViewById(R.id.product_settings_name_cell);
    _productPictoCell = view.findViewById(R.id.product_settings_picto_cell);
    _productFavorisCell = view.findViewById(R.id.product_settings_favoris_cell);
    // Favorite cell is never shown for endpoints
    _productFavorisCell.setVisibility(View.GONE);

    // FavoritePicto not available for alarm, conso, repeaters and unknown endpoints
    if (isAlarm || isConso || disableFavoritePicto)
    {
      _productPictoCell.setVisibility(View.GONE);
      _productFavorisCell.setVisibility(View.GONE);
    }
    // Even for endpoint types that allow it, the picto cell is hidden when the last usage offers
    // fewer than two pictos. For example, a usage with exactly one picto hides the cell.
    if (PictosUtils.getPictoListUsage(getContext(), _productSettingsVM.lastUsage).size() < 2)
    {
      _productPictoCell.setVisibility(View.GONE);
    }

    // The arrows are looked up even when their cells are GONE, because GONE cells still exist in
    // the view hierarchy.
    _pictoCellArrow = _productPictoCell.findViewById(R.id.settings_cell_arrow);
    _nameCellArrow = _productNameCell.findViewById(R.id.settings_cell_arrow);

    ((TextView) _productNameCell.findViewById(R.id.settings_cell_text)).setText(R.string.SETTINGS_NAME);
    ((TextView) _productNameCell.findViewById(R.id.settings_product_name_cell_text)).setText(_productSettingsVM.getName());

    TextView cellproductPictoTv = (TextView) _productPictoCell.findViewById(R.id.settings_cell_text);
    cellproductPictoIv = (ImageView) _productPictoCell.findViewById(R.id.settings_cell_left_image);
    // Needs cellproductPictoIv, assigned on the line before, since updatePicto writes into it.
    updatePicto();
    cellproductPictoTv.setText(R.string.SETTINGS_PICTO);

    // FavoritePicto logic
    ((TextView) _productFavorisCell.findViewById(R.id.settings_cell_text)).setText(R.string.COMMAND_FAVOURITE_TITLE);
    favorisSwitch = (SwitchCompat) _productFavorisCell.findViewById(R.id.settings_cell_switch);
    favorisSwitch.setChecked(_productSettingsVM.isFavorite());
    // A click flips the switch and the view model favorite flag together, then shows an
    // information dialog for the new state: turning on shows the add message, turning off shows
    // the remove message.
    _productFavorisCell.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(View v)
      {
        if (favorisSwitch.isChecked())
        {
          favorisSwitch.setChecked(false);
          _productSettingsVM.setFavorite(false);
          EndpointSettingsFragment.this.showRemoveFavorisDialog();
        }
        else
        {
          favorisSwitch.setChecked(true);
          _productSettingsVM.setFavorite(true);
          EndpointSettingsFragment.this.showAddFavorisDialog();
        }
      }
    });

    ((ImageView) _productFavorisCell.findViewById(R.id.settings_cell_left_image)).setImageDrawable(ContextCompat.getDrawable(getContext(),
        AppUtils.getAttrResource(getContext(), R.attr.picto_favoris)));
    ((ImageView) _productNameCell.findViewById(R.id.settings_cell_left_image)).setImageDrawable(ContextCompat.getDrawable(getContext(),
        AppUtils.getAttrResource(getContext(), R.attr.picto_nommer)));

    // Assigned before any click can fire; listeners registered earlier in this method, such as the
    // energy cost cell, read this field only when tapped.
    _clickListener = (ISettingsFragmentNavigation) getActivity();

    _productPictoCell.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(View v)
      {
        log.debug("onProductPictoClicked");
        // Same slide-and-return sequence as the energy cost cell, opening the picto screen for
        // this endpoint id once the slide ends.
        _pictoCellArrow.animate().translationX(120).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable()
        {
          @Override public void run()
          {
            _pictoCellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();
            _clickListener.startProductPictoFragment(_settingItemId);
          }
        }).start();
      }
    });

    _productNameCell.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(View v)
      {
        log.debug("onProductNameClicked");
        // Same sequence again, opening the name screen for this endpoint id.
        _nameCellArrow.animate().translationX(120).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable()
        {
          @Override public void run()
          {
            _nameCellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();
            _clickListener.startProductNameFragment(_settingItemId);
          }
        }).start();
      }
    });

    _backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(View v)
      {
        log.debug("onBackClicked");
        // Passes the back button's id to the host; onDelete passes the same id to leave the screen
        // after a delete.
        _clickListener.onBackClicked(R.id.settings_my_product_back_button);
      }
    });

    _recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);
    // use this setting to improve performance if you know that changes
    // in content do not change the layout size of the RecyclerView
    _recyclerView.setHasFixedSize(true);

    // use a linear layout manager
    _layoutManager = new LinearLayoutManager(getContext());
    _recyclerView.setLayoutManager(_layoutManager);
    // specify an adapter
    _adapter = new SettingsProductAdapter(getContext(), _dataset, this);
    // The adapter gets this fragment as its listener, which is how row clicks and the block switch
    // reach onItemSettingsProductClick and onAdvancedOptionChecked.
    _recyclerView.setAdapter(_adapter);

    _spinner = (ProgressBar) view.findViewById(R.id.settings_associate_spinner);
    // Tints the spinner from a theme attribute; it stays GONE until a delete is confirmed.
    _spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(),
        AppUtils.getAttrResource(getContext(), R.attr.progress_bar_color)), PorterDuff.Mode.SRC_IN);
    _spinner.setVisibility(View.GONE);

    // Used only when Delete is tapped, to refuse deletion while the connection state is anything
    // other than STATE_CONNECTED.
    _connectionVM = new ConnectionViewModel(getActivity());
  }

  /**
   * Reads the preference on every call instead of caching it, so the cell text follows the latest
   * dialog choice.
   */
  private String getInstantUnit()
  {
    if (PreferenceConnector.readBoolean(getContext(), "PREF_INST_UNITY", false))
    {
      return getResources().getString(R.string.CONSO_WATT);
    }
    else
    {
      return getResources().getString(R.string.CONSO_AMPERE);
    }
  }

  private String getUnitChoice()
  {
    if (PreferenceConnector.readBoolean(getContext(), "PREF_DISPLAY_COST", false))
    {
      return getResources().getString(R.string.CONSO_EURO);
    }
    else
    {
      return getResources().getString(R.string.CONSO_KWH);
    }
  }

  /**
   * Builds the dialog on first use and reuses it afterwards. Both choice buttons write
   * PREF_DISPLAY_COST, refresh the cell text from the preference and dismiss; the neutral button
   * only dismisses. For example, the positive button stores true, so the cell then reads the euro
   * label.
   */
  private void showUnitChoiceDialog()
  {
    if (_unitChoiceDialog == null)
    {
      _unitChoiceDialog = new CustomDialog(getActivity(), this.getString(R.string.CONSO_UNIT_CHOICE),
          this.getString(R.string.CONSO_UNIT_CHOICE_DETAIL), getString(R.string.CONSO_KWH), getString(R.string.CONSO_EURO),
          new CustomDialog.OnClickButtonDialogListener()
          {
            @Override public void OnPositifButtonDialogClick()
            {
              PreferenceConnector.writeBoolean(getContext(), "PREF_DISPLAY_COST", true);
              _unitChoiceTv2.setText(getUnitChoice());
              _unitChoiceDialog.dismiss();
            }

            @Override public void OnNegatifButtonDialogClick()
            {
              PreferenceConnector.writeBoolean(getContext(), "PREF_DISPLAY_COST", false);
              _unitChoiceTv2.setText(getUnitChoice());
              _unitChoiceDialog.dismiss();
            }

            @Override public void OnNeutralButtonDialogClick()
            {
              _unitChoiceDialog.dismiss();
            }
          });
    }

    _unitChoiceDialog.show();
  }

  /**
   * Same lazy build and reuse as the unit choice dialog. The positive button stores
   * PREF_INST_UNITY true, so the cell shows watts; the negative button stores false, giving
   * amperes.
   */
  private void showInstantUnitDialog()
  {
    if (_instantUnitDialog == null)
    {
      _instantUnitDialog = new CustomDialog(getActivity(), this.getString(R.string.CONSO_INSTANT_UNIT),
          this.getString(R.string.CONSO_INSTANT_UNIT_DETAIL), getString(R.string.CONSO_AMPERE), getString(R.string.CONSO_WATT),
          new CustomDialog.OnClickButtonDialogListener()
          {
            @Override public void OnPositifButtonDialogClick()
            {
              PreferenceConnector.writeBoolean(getContext(), "PREF_INST_UNITY", true);
              _instantUnitTv2.setText(getInstantUnit());
              _instantUnitDialog.dismiss();
            }

            @Override public void OnNegatifButtonDialogClick()
            {
              PreferenceConnector.writeBoolean(getContext(), "PREF_INST_UNITY", false);
              _instantUnitTv2.setText(getInstantUnit());
              _instantUnitDialog.dismiss();
            }

            @Override public void OnNeutralButtonDialogClick()
            {
              _instantUnitDialog.dismiss();
            }
          });
    }

    _instantUnitDialog.show();
  }

  /**
   * Leaves the layout's default image when the view model has no picto, or when the lookup for the
   * last usage returns 0 or less.
   */
  private void updatePicto()
  {
    if (_productSettingsVM.getPicto() != null)
    {
      int frontPicto = PictosUtils.getListFrontPictoId(getContext(), _productSettingsVM.lastUsage, _productSettingsVM.getPicto());
      if (frontPicto > 0)
      {
        cellproductPictoIv.setImageDrawable(ContextCompat.getDrawable(getContext(),
            AppUtils.getAttrResource(getContext(), frontPicto)));
      }
    }
  }

  /**
   * Paired with the unsubscribe in onPause, so the delete listener registration follows the
   * resumed state of this fragment.
   */
  @Override public void onResume()
  {
    super.onResume();
    _deleteProductVM.subscribe(this);
  }

  @Override public void onPause()
  {
    super.onPause();

    // Sets the host's back cancelation to false, so a back lock set by a confirmed delete does not
    // outlive this screen's resumed state.
    if (getActivity() instanceof IBackCancelation)
    {
      ((IBackCancelation) getActivity()).setBackCancelation(false);
    }

    _deleteProductVM.unsubscribe();
  }

  /**
   * An information dialog only: the positive and negative callbacks are empty, and the neutral one
   * dismisses through the favorisDialog field.
   */
  private void showAddFavorisDialog()
  {
    onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener()
    {
      @Override public void OnNeutralButtonDialogClick()
      {
        favorisDialog.dismiss();
      }

      @Override public void OnNegatifButtonDialogClick()
      {

      }

      @Override public void OnPositifButtonDialogClick()
      {

      }
    };

    favorisDialog = new CustomDialog(_parentActivity, this.getString(R.string.COMMAND_FAVOURITE_TITLE),
        this.getString(R.string.COMMAND_FAVOURITE_ADD_MESSAGE), getString(R.string.COMMON_OK), onClickButtonDialogListener);
    favorisDialog.show();
  }

  /**
   * Same as the add dialog but with the remove message; both reuse favorisDialog and the shared
   * listener field.
   */
  private void showRemoveFavorisDialog()
  {
    onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener()
    {
      @Override public void OnNeutralButtonDialogClick()
      {
        favorisDialog.dismiss();
      }

      @Override public void OnNegatifButtonDialogClick()
      {

      }

      @Override public void OnPositifButtonDialogClick()
      {

      }
    };

    favorisDialog = new CustomDialog(_parentActivity, this.getString(R.string.COMMAND_FAVOURITE_TITLE),
        this.getString(R.string.COMMAND_FAVOURITE_DELETE_MESSAGE), getString(R.string.COMMON_OK), onClickButtonDialogListener);
    favorisDialog.show();
  }

  /**
   * First stops and clears the spinner animation, hides the spinner and releases the back lock, so
   * every outcome leaves the screen interactive. Success and error code 404 both leave through the
   * back action. Any other failure restores the back controls hidden during the delete, shows an
   * error dialog and logs the message. For example, success false with errorCode 500 stays on this
   * screen.
   */
  @Override public void onDelete(long settingsItemId, boolean success, int errorCode, String errorMessage)
  {
    if (_spinnerRotation != null)
    {
      _spinnerRotation.cancel();
      _spinnerRotation = null;
    }
    _spinner.setVisibility(View.GONE);

    if (getActivity() instanceof IBackCancelation)
    {
      ((IBackCancelation) getActivity()).setBackCancelation(false);
    }

    if (success)
    {
      _clickListener.onBackClicked(R.id.settings_my_product_back_button);
    }
    else if (errorCode == 404)
    {
      _clickListener.onBackClicked(R.id.settings_my_product_back_button);
    }
    else
    {
      // Endpoint deletion failed
      _backButtonImg.setVisibility(View.VISIBLE);
      _backButton.setVisibility(View.VISIBLE);

      this.showDeleteProductErrorDialog(getString(R.string.COMMON_ERROR), getString(R.string.SETTINGS_DELETE_ERROR));
      log.error("endpoint can't be deleted: {}", errorMessage);
    }
  }

  /**
   * Rows are matched by comparing their text with the current localized strings. Each row label
   * must therefore equal the string it was created with and be distinct from the others, and a row
   * matching none of them is ignored.
   */
  @Override public void onItemSettingsProductClick(SettingItem item)
  {
    String itemText = item.getText();
    if (itemText.equals(getString(R.string.SETTING_PRODUCT_LOCALISER)))
    {
      // The localisation and association rows run their view model action at once; the dialog that
      // follows only informs and has no cancel.
      _productSettingsVM.setLocalisation();
      showLocalisationProductDialog();
    }
    else if (itemText.equals(getString(R.string.SETTING_PRODUCT_MODE_ASSO)))
    {
      _productSettingsVM.setModeAsso();
      showModeAssoProductDialog();
    }
    else if (itemText.equals(getString(R.string.SETTING_PRODUCT_MASKED)))
    {
      showMaskedProductDialog();
    }

    else if (itemText.equals(getString(R.string.SETTING_PRODUCT_WIDGET_BEHAVIOR_BSO_DIMMER)))
    {
      // Toggles the stored slope value directly, with no dialog.
      _productSettingsVM.setSlope180(!_productSettingsVM.isSlope180());
    }
    else if (itemText.equals(getString(R.string.SETTINGS_DELETE)))
    {
      // If no connexion, can't delete
        if (_connectionVM.getState() != TydomContract.TydomConnectionContract.STATE_CONNECTED)
        {
          this.showDeleteProductErrorDialog(getString(R.string.COMMON_ATTENTION).toUpperCase(), getString(R.string.SETTINGS_DELETE_DISCONNECTED));
          return;
        }

      // if no first usage or not an alarm, delete directly
      boolean deleteDirectly = false;
      // A null first usage, or any usage other than alarm, goes straight to the confirmation
      // dialog. For alarm, the maintenance check opens either the confirmation or a maintenance
      // dialog itself, so deleteDirectly stays false.
      if (_productSettingsVM.firstUsage == null)
      {
        deleteDirectly = true;
      }
      else if (AppUsage.alarm.name().equals(_productSettingsVM.firstUsage))
      {
        checkTyxalModeMaintenanceForDelete();
      }
      else
      {
        deleteDirectly = true;
      }

      if (deleteDirectly)
      {
        // open confirmation dialog
        showDeleteProductDialog();
      }
    }
    else if (itemText.equals(getString(R.string.ALARME_ACCESS_CODE)))
    {
      checkTyxalModeMaintenanceForAccessCode();
    }
    else if (itemText.equals(getString(R.string.ALARM_TELECHARGER_NOYAU)))
    {
      // Opens the core download screen directly, with no maintenance check.
      _clickListener.startAlarmDownloadNoyauFragment(_settingItemId);
    }
  }

  /***
   * check if alarm tyxal is in maintenance mode
   * if no, display a dialog to inform user
   * */
  private void checkTyxalModeMaintenanceForAccessCode()
  {
    // recup alarm
    _endpointManager = new EndpointManager(getContext().getContentResolver());
    // Queries the selected site for endpoints whose first usage is alarm and takes the first entry
    // of that list. The mode check is made on that endpoint, not on the one this screen edits.
    SiteManager _siteManager = new SiteManager(getContext().getContentResolver());
    List<Endpoint.WithUser> endpoints = _endpointManager.getEndpointsListByFirstUsage(_siteManager.getSelectedSite().site(), AppUsage.alarm.name());
    AppEndpointUtils appEndpointUtils = new AppEndpointFactory().getAppEndpoint(endpoints.get(0));

    // A non-alarm result is logged and the method stops without showing any dialog.
    if (appEndpointUtils == null || !(appEndpointUtils instanceof AppAlarmEndpointUtils))
    {
      log.error("Not an alarm !!");
      return;
    }

    // get alarm mode
    AppAlarmEndpointUtils alarmEndpointUtils = (AppAlarmEndpointUtils) appEndpointUtils;
    // Only Tyxal and Tyxal+ results continue; for any other alarm type the tap ends here with
    // nothing shown.
    if ((alarmEndpointUtils instanceof AppAlarmTyxalPlusEndpointUtils || alarmEndpointUtils instanceof AppAlarmTyxalEndpointUtils))
    {
      if (!AppAlarmEndpointUtils.AlarmMode.MAINTENANCE.equals(alarmEndpointUtils.getAlarmMode()))
      {
        // display dialog to inform user that he has to activate maintenance mode in Tyxal
        showPutModeMaintenanceTyxalForAccessCodeDialog();
      }
      else
      {
        _clickListener.startAlarmCodeAccessFragment(_settingItemId);
      }
    }

  }

  /***
   * check if a Tyxal+ alarm that has fewer errors than the maximum is in maintenance mode
   * if no, display a dialog to inform user
   * otherwise display the delete confirmation dialog
   * */
  private void checkTyxalModeMaintenanceForDelete()
  {
    // recup alarm
    _endpointManager = new EndpointManager(getContext().getContentResolver());
    // Same lookup as the access-code check: the first alarm-usage endpoint of the selected site.
    SiteManager _siteManager = new SiteManager(getContext().getContentResolver());
    List<Endpoint.WithUser> endpoints = _endpointManager.getEndpointsListByFirstUsage(_siteManager.getSelectedSite().site(), AppUsage.alarm.name());
    AppEndpointUtils appEndpointUtils = new AppEndpointFactory().getAppEndpoint(endpoints.get(0));

    // Unlike the access-code check, a non-alarm result still opens the delete confirmation.
    if (appEndpointUtils == null || !(appEndpointUtils instanceof AppAlarmEndpointUtils))
    {
      log.error("Not an alarm !!");
      showDeleteProductDialog();
      return;
    }

    // get alarm mode
    AppAlarmEndpointUtils alarmEndpointUtils = (AppAlarmEndpointUtils) appEndpointUtils;
    // The maintenance dialog replaces the confirmation only when all three hold: Tyxal+ type, a
    // mode other than MAINTENANCE, and an error count below AppUtils.MAX_ERRORS_COUNT. For
    // example, a Tyxal+ alarm with errors at or above the maximum goes to confirmation outside
    // maintenance mode, and a non-Tyxal+ alarm always does.
    if (appEndpointUtils instanceof AppAlarmTyxalPlusEndpointUtils &&
        !AppAlarmEndpointUtils.AlarmMode.MAINTENANCE.equals(alarmEndpointUtils.getAlarmMode()) &&
        alarmEndpointUtils.getEndpoint().getErrors() < AppUtils.MAX_ERRORS_COUNT)
    {
      // display dialog to inform user that he has to activate maintenance mode in Tyxal
      showPutModeMaintenanceTyxalForDeleteDialog();
    }
    else
    {
      // open confirmation dialog
      showDeleteProductDialog();
    }
  }

  /**
   * Information only: its single button dismisses, and deletion does not continue afterwards; the
   * user must tap Delete again.
   */
  private void showPutModeMaintenanceTyxalForDeleteDialog()
  {
    onClickButtonMaintenanceDialogListener = new CustomDialog.OnClickButtonDialogListener()
    {
      @Override public void OnNeutralButtonDialogClick()
      {
        maintenanceTyxalDialog.dismiss();
      }

      @Override public void OnNegatifButtonDialogClick()
      {

      }

      @Override public void OnPositifButtonDialogClick()
      {

      }
    };

    maintenanceTyxalDialog = new CustomDialog(_parentActivity, this.getString(R.string.MAINTENANCE_MODE),
        this.getString(R.string.SETTINGS_ALARM_DELETE), getString(R.string.COMMON_OK),
        onClickButtonMaintenanceDialogListener);
    maintenanceTyxalDialog.show();
  }

  /**
   * Same information-only pattern for the access code; the access code screen opens only from a
   * later tap made in maintenance mode.
   */
  private void showPutModeMaintenanceTyxalForAccessCodeDialog()
  {
    onClickButtonMaintenanceDialogListener = new CustomDialog.OnClickButtonDialogListener()
    {
      @Override public void OnNeutralButtonDialogClick()
      {
        maintenanceTyxalDialog.dismiss();
      }

      @Override public void OnNegatifButtonDialogClick()
      {

      }

      @Override public void OnPositifButtonDialogClick()
      {

      }
    };

    maintenanceTyxalDialog = new CustomDialog(_parentActivity, this.getString(R.string.MAINTENANCE_MODE),
        this.getString(R.string.ALARME_PASSAGE_MODE_MAINTENANCE), getString(R.string.COMMON_OK),
        onClickButtonMaintenanceDialogListener);
    maintenanceTyxalDialog.show();
  }

  /**
   * Callback from the adapter for the block switch; the stored value becomes the block's starting
   * state the next time onViewCreated builds it.
   */
  @Override public void onAdvancedOptionChecked(boolean isChecked)
  {
    saveAdvancedOptionChecked(isChecked);
  }

  private void saveAdvancedOptionChecked(boolean isChecked)
  {
    PreferenceConnector.writeBoolean(getContext(), "PREF_ENDPOINT_ADVANCED_OPTIONS_CHECKED", isChecked);
  }

  private boolean getAdvancedOptionChecked()
  {
    return PreferenceConnector.readBoolean(getContext(), "PREF_ENDPOINT_ADVANCED_OPTIONS_CHECKED", false);
  }

  /**
   * Shown after setLocalisation has already run; dismissing is its only response.
   */
  private void showLocalisationProductDialog()
  {
    onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener()
    {
      @Override public void OnNeutralButtonDialogClick()
      {
        localisationProductDialog.dismiss();
      }

      @Override public void OnNegatifButtonDialogClick()
      {

      }

      @Override public void OnPositifButtonDialogClick()
      {

      }
    };

    localisationProductDialog =
        new CustomDialog(_parentActivity, this.getString(R.string.SETTING_PRODUCT_LOCALISER), this.getString(R.string.SETTING_PRODUCT_LOCALISER_MESSAGE), getString(R.string.COMMON_OK),
            onClickButtonDialogListener);
    localisationProductDialog.show();
  }

  /**
   * Shown after setModeAsso has already run; dismissing is its only response.
   */
  private void showModeAssoProductDialog()
  {
    onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener()
    {
      @Override public void OnNeutralButtonDialogClick()
      {
        modeAssoProductDialog.dismiss();
      }

      @Override public void OnNegatifButtonDialogClick()
      {

      }

      @Override public void OnPositifButtonDialogClick()
      {

      }
    };

    modeAssoProductDialog =
        new CustomDialog(_parentActivity, this.getString(R.string.SETTING_PRODUCT_MODE_ASSO), this.getString(R.string.SETTING_PRODUCT_MODE_ASSO_MESSAGE), getString(R.string.COMMON_OK),
            onClickButtonDialogListener);
    modeAssoProductDialog.show();
  }

  private void showMaskedProductDialog()
  {
    onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener()
    {
      @Override public void OnNeutralButtonDialogClick()
      {
        maskedProductDialog.dismiss();
      }

      @Override public void OnNegatifButtonDialogClick()
      {

      }

      @Override public void OnPositifButtonDialogClick()
      {
      }
    };
    // The message is picked from the state before the toggle, and the hide flag is flipped on the
    // tap itself, not on the dialog button. For example, an endpoint that is currently hidden gets
    // the not-masked message, and isHide becomes false.
    boolean isCurrentlyMasked = _productSettingsVM.isHide();
    if (isCurrentlyMasked)
    {
      maskedProductDialog = new CustomDialog(_parentActivity, this.getString(R.string.SETTING_PRODUCT_MASKED), this.getString(R.string.SETTING_PRODUCT_NO_MASKED_MESSAGE), getString(R.string.COMMON_OK),
          onClickButtonDialogListener);
    }
    else
    {
      maskedProductDialog = new CustomDialog(_parentActivity, this.getString(R.string.SETTING_PRODUCT_MASKED), this.getString(R.string.SETTING_PRODUCT_MASKED_MESSAGE), getString(R.string.COMMON_OK),
          onClickButtonDialogListener);
    }
    _productSettingsVM.setHide(!isCurrentlyMasked);
    maskedProductDialog.show();
  }

  /**
   * A two-button confirmation: the negative callback only dismisses, the positive one starts the
   * delete, and the neutral one does nothing.
   */
  private void showDeleteProductDialog()
  {
    onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener()
    {
      @Override public void OnNeutralButtonDialogClick()
      {
      }

      @Override
      public void OnNegatifButtonDialogClick()
      {
        deleteProductDialog.dismiss();
      }

      @Override public void OnPositifButtonDialogClick()
      {
        // Back controls are hidden and the host's back is locked before the delete starts, so the
        // user cannot leave while the request is pending; onDelete undoes each of these steps.
        deleteProductDialog.dismiss();

        // during deletion action, Cancel action disappear
        _backButtonImg.setVisibility(View.INVISIBLE);
        _backButton.setVisibility(View.INVISIBLE);

        // cancel back for Host activity
        if (getActivity() instanceof IBackCancelation)
        {
          ((IBackCancelation) getActivity()).setBackCancelation(true);
        }

        _spinner.setVisibility(View.VISIBLE);
        // One full turn every 1000 ms, repeated until onDelete cancels it. The linear interpolator
        // avoids a pause at each turn.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(_spinner, "rotation", 0f, 360f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(ObjectAnimator.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.start();
        // Kept so that onDelete can cancel the infinite animation.
        _spinnerRotation = rotate;

        // The result arrives later through onDelete, the listener subscribed in onResume.
        _deleteProductVM.delete(_settingItemId);
      }
    };

    deleteProductDialog = new CustomDialog(_parentActivity, this.getString(R.string.SETTINGS_DELETE), this.getString(R.string.SETTING_PRODUCT_SUPPRIMER_MESSAGE),
        getString(R.string.COMMON_CANCEL), getString(R.string.COMMON_OK), onClickButtonDialogListener);
    deleteProductDialog.show();
  }

  /**
   * Shared by the disconnected check and by failed deletes; the caller supplies title and message,
   * and the single button dismisses.
   */
  private void showDeleteProductErrorDialog(String dialogTitle, String dialogContent)
  {
    onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener()
    {
      @Override public void OnNeutralButtonDialogClick()
      {
        deleteProductErrorDialog.dismiss();
      }

      @Override public void OnNegatifButtonDialogClick()
      {

      }

      @Override public void OnPositifButtonDialogClick()
      {

      }
    };

    deleteProductErrorDialog = new CustomDialog(_parentActivity, dialogTitle, dialogContent, getString(R.string.COMMON_OK),
        onClickButtonDialogListener);
    deleteProductErrorDialog.show();
  }
}
