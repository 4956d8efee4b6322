package com.telletor.tydom.contract.managers.impl.json;

import android.content.ContentResolver;

import com.telletor.tydom.contract.managers.IJsonBddManager;
import com.telletor.tydom.contract.model.Site;

/**
 * Stateless facade: every call builds a fresh JsonSite, JsonGroups, JsonScenarios or JsonMoments
 * on the given resolver and returns its result unchanged. For groups, the set call returns false
 * when the text cannot be parsed or a group or device cannot be created. Changes already written
 * by then are kept.
 */
public class JsonBddManager implements IJsonBddManager {

    /**
     * Get the site json content
     * @param resolver type:ContentResolver => content resolver
     * @param site type:Site => site
     * @return type:String => json object
     */
    @Override
    public String getSiteJson(ContentResolver resolver, Site site) { return new JsonSite(resolver).get(site);}

    /**
     * Save the site json content
     * @param resolver type:ContentResolver => content resolver
     * @param site type:Site => site
     * @param data type:String  => json value
     */
    @Override
    public boolean setSiteJson(ContentResolver resolver, Site site, String data) { return new JsonSite(resolver).set(site, data);}

    /**
     * Save the group json content
     * @param resolver type:ContentResolver => content resolver
     * @param site type:Site => site
     * @param data type:String  => json value
     */
    @Override
    public boolean setGroupsJson(ContentResolver resolver, Site site, String data) { return new JsonGroups(resolver).set(site, data);}

    /**
     * Get the group json content
     * @param resolver type:ContentResolver => content resolver
     * @param site type:Site => site
     * @return type:String => json object
     */
    @Override
    public String getGroupsJson(ContentResolver resolver, Site site) { return new JsonGroups(resolver).get(site);}

    /**
     * Get the scenario json content
     * @param resolver type:ContentResolver => content resolver
     * @param site type:Site => site
     * @return type:String => json object
     */
    @Override
    public String getScenariosJson(ContentResolver resolver, Site site) { return new JsonScenarios(resolver).get(site);}

    /**
     * Save the scenario json content
     * @param resolver type:ContentResolver => content resolver
     * @param site type:Site => site
     * @param data type:String  => json value
     */
    @Override
    public boolean setScenariosJson(ContentResolver resolver, Site site, String data) { return new JsonScenarios(resolver).set(site, data);}

    /**
     * Get the moments json content
     * @param resolver type:ContentResolver => content resolver
     * @param site type:Site => site
     * @return type:String => json object
     */
    @Override
    public String getMomentsJson(ContentResolver resolver, Site site) { return new JsonMoments(resolver).get(site);}

    /**
     * Save the moments json content
     * @param resolver type:ContentResolver => content resolver
     * @param site type:Site => site
     * @param data type:String  => json value
     */
    @Override
    public boolean setMomentsJson(ContentResolver resolver, Site site, String data) {return new JsonMoments(resolver).set(site, data);}
}
