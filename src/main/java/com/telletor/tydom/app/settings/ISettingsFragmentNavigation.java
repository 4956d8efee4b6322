/*
 * Declares the navigation callbacks that settings screens call on their hosting activity, on top
 * of onBackClicked inherited from IFragmentNavigation; SettingProductsListFragment casts its
 * activity to this type. Several methods take the long id of the item, device, photo or scenario
 * that the next screen should open.
 */
package com.telletor.tydom.app.settings;

/**
 * Interface that declare all the navigation in the setting activity
 */
public interface ISettingsFragmentNavigation extends IFragmentNavigation {

    void onAddPhotoClicked();

    void startNewPhotoFragment(long photoId);

    void returnToSettingsPhotosManageKeysFragment(SettingItem item);

    void startConsoValueFragment(int Type);

    void startConsoEnergyCostFragment(long itemId);

    void startProductNameFragment(long deviceId);

    void startProductPictoFragment(long deviceId);

    void startAddAnEquipmentFragment();

    void startAddAGroupFragment();

    void startAlarmDownloadNoyauFragment(long itemId);

    void startAlarmCodeAccessFragment(long itemId);

    void onAssociationFinished();

    void startNewScenarioFragment();

    void startEditScenarioFragment(long scenarioId);
}
