/*
 * Scenario from the old configuration, holding an ordered list of steps. Each step names a target
 * device with the state and level to apply. addItem numbers steps from zero by the current list
 * size, and each step takes a hash from Migration.getHash when it is created.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import com.telletor.tydom.app.migration.Migration;

import java.util.ArrayList;
import java.util.List;

public class OldDeviceScenario extends OldDevice
{
    private List<ItemScenario> _itemsList;


    /**
     * One scenario step: its number, its hash, its target device and the state and level to set.
     */
    public class ItemScenario
    {
        private int _id;
        private int _hash;

        private OldDevice _Old_device;

        private String _state;

        private String _level;

        /**
         * Private, so steps are created only through addItem.
         */
        private ItemScenario(int id, OldDevice device, String state, String level)
        {
            _id = id;
            _hash = Migration.getHash();
            _Old_device = device;
            _state = state;
            _level = level;
        }

        public OldDevice getDevice()
        {
            return _Old_device;
        }

        public String getState()
        {
            return _state;
        }
        public String getLevel()
        {
            return _level;
        }

        public int getId()
        {
            return _id;
        }

        public int getHash()
        {
            return _hash;
        }

    }

    public OldDeviceScenario(int idType, String id)
    {
        super(idType, id);

        _itemsList = new ArrayList<>();
    }


    public void addItem(OldDevice device, String state, String level)
    {
        // The id equals the index the item takes, so the third item added gets id 2; ids stay
        // unique because items are only appended.
        _itemsList.add(new ItemScenario(_itemsList.size(), device, state ,level));
    }

    /**
     * Returns the internal list itself, in insertion order.
     */
    public List<ItemScenario> getItems()
    {
        return _itemsList;
    }

}
