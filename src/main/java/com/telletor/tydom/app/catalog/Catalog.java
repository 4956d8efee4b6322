/*
 * Loads a JSON catalog from the app's assets into in-memory lists and maps of images, videos,
 * discoveries, usages, tutorials, groups and products, held by a lazily created singleton. parse
 * reads the file and runs one parser per section in a fixed order, because later sections resolve
 * ids against collections filled by earlier ones: tutorials look up the image and video maps,
 * usages and groups look up discoveries, groups look up tutorials, and products look up groups and
 * usages and attach those usages to their group. Bad entries are logged and dropped instead of
 * stopping the load. The query methods then select products by usage, either as a flat list sorted
 * by group id or bundled per group in GroupWrapper objects sorted by a usage order.
 */
package com.telletor.tydom.app.catalog;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.data.Discovery;
import com.telletor.tydom.app.catalog.data.Group;
import com.telletor.tydom.app.catalog.data.Product;
import com.telletor.tydom.app.catalog.data.Tutorial;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Catalog {

    /**
     * Keys of the optional top-level "images" array; each entry maps an integer id to a file name
     * kept in _imageMap.
     */
    private static final String TAG_IMAGES = "images";
    private static final String TAG_IMAGES_ID = "id";
    private static final String TAG_IMAGES_NAME = "name";

    private static final String TAG_VIDEOS = "videos";
    private static final String TAG_VIDEOS_ID = "id";
    private static final String TAG_VIDEOS_NAME = "name";

    /**
     * Keys of the "discovery" array; multiUsage is optional and defaults to false.
     */
    private static final String TAG_DISCOVERY = "discovery";
    private static final String TAG_DISCOVERY_ID = "id";
    private static final String TAG_DISCOVERY_PROFILE = "profile";
    private static final String TAG_DISCOVERY_PROTOCOL = "protocol";
    private static final String TAG_DISCOVERY_TYPE = "type";
    private static final String TAG_DISCOVERY_MULTI_USAGE = "multiUsage";

    /**
     * Keys of the "usages" array; discovery, parent, maxQuantity, nets and invisible are optional
     * per entry.
     */
    private static final String TAG_USAGES = "usages";
    private static final String TAG_USAGES_ID = "id";
    private static final String TAG_USAGES_NAME = "name";
    private static final String TAG_USAGES_ORDER = "order";
    private static final String TAG_USAGES_DISCOVERY = "discovery";
    private static final String TAG_USAGES_PARENT = "parent";
    private static final String TAG_USAGES_MAX_QUANTITY = "maxQuantity";
    private static final String TAG_USAGES_NETS = "nets";
    private static final String TAG_USAGES_INVISIBLE = "invisible";

    /**
     * Keys of the "tutorials" array; each step needs a step number and text, and at least one of
     * an image or a video id.
     */
    private static final String TAG_TUTORIALS = "tutorials";
    private static final String TAG_TUTORIALS_ID = "id";
    private static final String TAG_TUTORIALS_ID_IMAGE = "id_image";
    private static final String TAG_TUTORIALS_STEPS = "steps";
    private static final String TAG_TUTORIALS_STEPS_STEP = "step";
    private static final String TAG_TUTORIALS_STEPS_TEXT = "text";
    private static final String TAG_TUTORIALS_STEPS_ID_IMAGE = "id_image";
    private static final String TAG_TUTORIALS_STEPS_ID_VIDEO = "id_video";
    private static final String TAG_TUTORIALS_STEPS_ID_VIDEO_AUTO_PLAY = "auto_play";

    private static final String TAG_GROUPS = "groups";
    private static final String TAG_GROUPS_ID = "id";
    private static final String TAG_GROUPS_ID_TUTORIAL = "id_tutorial";
    private static final String TAG_GROUPS_DISCOVERY = "discovery";

    /**
     * Keys of the "products" array; a product's "usages" entries reference usages by their id
     * under the "name" key.
     */
    private static final String TAG_PRODUCTS = "products";
    private static final String TAG_PRODUCTS_ID = "id";
    private static final String TAG_PRODUCTS_NAME = "name";
    private static final String TAG_PRODUCTS_NAME_LOCAL = "nameLocal";
    private static final String TAG_PRODUCTS_ID_GROUP = "id_group";
    private static final String TAG_PRODUCTS_USAGES = "usages";
    private static final String TAG_PRODUCTS_USAGES_NAME = "name";
    private static final String TAG_PRODUCTS_USAGES_ORDER = "order";
    private final Logger log = LoggerFactory.getLogger(Catalog.class);
    /**
     * Asset folder holding both catalog.json and the image files opened by getDrawable.
     */
    private final static String CATALOG_FOLDER = "catalogs/prod";
    private final static String CATALOG_FILENAME = "catalog.json";
    /**
     * Usages after parent resolution, plus the optional camera usage, sorted by ascending order.
     */
    private ArrayList<Usage> _usagesList;
    private ArrayList<Tutorial> _tutorialsList;
    private ArrayList<Group> _groupsList;
    private ArrayList<Product> _productsList;
    /**
     * Image id to file name, from the "images" section; read by parseTutorials to resolve tutorial
     * and step images.
     */
    private HashMap<Integer, String> _imageMap;
    private HashMap<Integer, String> _videoMap;
    private ArrayList<Discovery> _discoveriesList;
    private ArrayList<String> _usagesNamesList;
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static Catalog _instance = null;
    /**
     * Suffix that replaces an image's extension in getDrawable, chosen once in the constructor
     * from the lowres_screen resource.
     */
    private String _imageFactor;

    /**
     * Only the first call builds the catalog; later calls ignore both arguments, so the
     * forceParsing value of the first caller holds for the life of the instance. The synchronized
     * lock keeps concurrent first calls from building two instances.
     */
    public static synchronized Catalog getInstance(Context context, boolean forceParsing) {
        if (_instance == null) {
            _instance = new Catalog(context, forceParsing);
        }
        return _instance;
    }

    private Catalog(Context context, boolean forceParsing) {
        // Low-resolution screens load "@2x.png" files, all others "@3x.png".
        if (context.getResources().getBoolean(R.bool.lowres_screen)){
            _imageFactor = "@2x.png";
        }
        else{
            _imageFactor = "@3x.png";
        }
        // Parsing runs inside the constructor, so getInstance only ever hands out a loaded
        // catalog.
        parse(context, forceParsing);
    }

    /**
     * Returns the internal list itself; a later parse call swaps in new lists, so a list fetched
     * earlier keeps the old data.
     */
    public List<Usage> getUsagesList() {
        return _usagesList;
    }

    public List<Tutorial> getTutorialsList() {
        return _tutorialsList;
    }

    public List<Group> getGroupsList() {
        return _groupsList;
    }

    public List<Product> getProductsList() {
        return _productsList;
    }

    /**
     * Linear scan of the resolved usages with an exact, case-sensitive id match.
     */
    public boolean isUsageExist(String searchUsage) {
        for (Usage usage : _usagesList) {
            if (usage.id().equals(searchUsage))
                return true;
        }
        return false;
    }

    /**
     * Every collection is replaced first, so calling parse again rebuilds the catalog instead of
     * appending duplicates.
     */
    public void parse(Context context, boolean forceParsing) {
        _imageMap = new HashMap<Integer, String>();
        _videoMap = new HashMap<Integer, String>();
        _discoveriesList = new ArrayList<Discovery>();
        _usagesList = new ArrayList<Usage>();
        _tutorialsList = new ArrayList<Tutorial>();
        _groupsList = new ArrayList<Group>();
        _productsList = new ArrayList<Product>();

        // Builds the asset path "catalogs/prod/catalog.json".
        StringBuffer catalogPath = new StringBuffer(CATALOG_FOLDER).append("/").append(CATALOG_FILENAME);
        // If reading fails, text holds whatever was read before the failure; text that is not a
        // JSON object makes the constructor below throw, and the catch leaves every collection
        // empty.
        String text = readFromCatalog(context, catalogPath.toString());
        try {
            JSONObject jsonObj = new JSONObject(text);
            // The order of these calls is required: images and videos before tutorials,
            // discoveries before usages and groups, tutorials before groups, and groups and usages
            // before products. Reordering would turn valid references into "unknown id" errors and
            // dropped entries.
            parseImages(jsonObj, forceParsing);
            parseVideos(jsonObj, forceParsing);
            parseDiscoveries(jsonObj, forceParsing);
            parseUsages(context, jsonObj, forceParsing);
            parseTutorials(jsonObj, forceParsing);
            parseGroups(jsonObj, forceParsing);
            parseProducts(jsonObj, forceParsing);
        } catch (JSONException e) {
            log.error("Exception while creating main json object:", e);
        }
    }

    public Drawable getDrawable(Context context, String nameImage) {
        Drawable drawable = null;

        if (nameImage == null)
            return null;

        // Only the last extension is removed ("a.b.png" becomes "a.b"). The name must contain a
        // '.', or substring(0, -1) throws StringIndexOutOfBoundsException.
        String nameWithoutExt = nameImage.substring(0, nameImage.lastIndexOf('.'));
        StringBuffer filePath = new StringBuffer(CATALOG_FOLDER).append("/").append(nameWithoutExt).append(_imageFactor);

        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(filePath.toString());
            drawable = Drawable.createFromStream(inputStream, null);
        } catch (IOException e) {
            log.error("Exception when opening file {}:", filePath.toString(), e);
        }
        finally {
            try{
                if(inputStream != null)
                    inputStream.close();
            } catch(IOException e) {
                log.error("Exception during closing:", e);
            }
        }
        return drawable;
    }

    /**
     * The images section is optional: a missing key returns silently, while the required sections
     * log an error. A duplicate id overwrites the earlier name, because HashMap.put keeps the last
     * value, and an entry without a numeric id or a name is skipped.
     */
    private void parseImages(JSONObject mainJsonObject, boolean forceParsing) {
        if(!mainJsonObject.has(TAG_IMAGES))
            return;
        JSONArray imagesJsonArray;
        try {
            imagesJsonArray = mainJsonObject.getJSONArray(TAG_IMAGES);
        } catch (JSONException e) {
            log.error("Exception while parsing {} object:", TAG_IMAGES, e);
            return;
        }
        for (int i = 0; i < imagesJsonArray.length(); i++) {
            try {
                JSONObject imageJsonObject = imagesJsonArray.getJSONObject(i);
                int id = imageJsonObject.getInt(TAG_IMAGES_ID);
                String name = imageJsonObject.getString(TAG_IMAGES_NAME);
                _imageMap.put(id, name);
                // In every parser, forceParsing only switches this per-entry debug logging on.
                if (forceParsing) {
                    log.debug("add image id:{} with name:{}", id, name);
                }
            } catch (JSONException e) {
                log.error("Exception while parsing an image:", e);
            }
        }
    }

    /**
     * Works like parseImages for the optional "videos" section, but logs its failures at debug
     * level.
     */
    private void parseVideos(JSONObject mainJsonObject, boolean forceParsing) {
        if(!mainJsonObject.has(TAG_VIDEOS))
            return;
        JSONArray videosJsonArray;
        try {
            videosJsonArray = mainJsonObject.getJSONArray(TAG_VIDEOS);
        } catch (JSONException e) {
            log.debug("Exception while parsing {} object:", TAG_VIDEOS, e);
            return;
        }
        for (int i = 0; i < videosJsonArray.length(); i++) {
            try {
                JSONObject videoJsonObject = videosJsonArray.getJSONObject(i);
                int id = videoJsonObject.getInt(TAG_VIDEOS_ID);
                String name = videoJsonObject.getString(TAG_VIDEOS_NAME);
                _videoMap.put(id, name);
                if (forceParsing) {
                    log.debug("add video id:{} with name:{}", id, name);
                }
            } catch (JSONException e) {
                log.debug("Exception while parsing a video:", e);
            }
        }
    }

    /**
     * The "discovery" section is required; if it is missing, the list stays empty and every
     * discovery lookup by usages and groups then fails. Duplicate ids are all kept, but
     * getDiscoveryFromId always returns the first.
     */
    private void parseDiscoveries(JSONObject mainJsonObject, boolean forceParsing) {
        JSONArray discoveriesJsonArray;
        try {
            discoveriesJsonArray = mainJsonObject.getJSONArray(TAG_DISCOVERY);
        } catch (JSONException e) {
            log.error("Exception while parsing {} object:", TAG_DISCOVERY, e);
            return;
        }
        for (int i = 0; i < discoveriesJsonArray.length(); i++) {
            try {
                Discovery discovery;
                JSONObject discoveryJsonObject = discoveriesJsonArray.getJSONObject(i);
                int id = discoveryJsonObject.getInt(TAG_DISCOVERY_ID);
                String profile = discoveryJsonObject.getString(TAG_DISCOVERY_PROFILE);
                String protocol = discoveryJsonObject.getString(TAG_DISCOVERY_PROTOCOL);
                String type = discoveryJsonObject.getString(TAG_DISCOVERY_TYPE);
                boolean multiUsage = false;
                if (discoveryJsonObject.has(TAG_DISCOVERY_MULTI_USAGE)) {
                    multiUsage = discoveryJsonObject.getBoolean(TAG_DISCOVERY_MULTI_USAGE);
                }
                discovery = Discovery.create(id, profile, protocol, type, multiUsage);
                _discoveriesList.add(discovery);
                if (forceParsing) {
                    log.debug("add discovery id:{}", discovery);
                }
            } catch (JSONException e) {
                log.error("Exception while parsing a discovery:", e);
            }
        }
    }

    /**
     * Works in two passes. The first pass builds raw usages from JSON. The second rebuilds each
     * one with its root ancestor's id, inheriting discovery and nets where they are missing. The
     * camera usage is then optionally appended, and the result is sorted by order.
     */
    private void parseUsages(Context context, JSONObject mainJsonObject, boolean forceParsing) {
        JSONArray usagesJsonArray;
        try {
            usagesJsonArray = mainJsonObject.getJSONArray(TAG_USAGES);
        } catch (JSONException e) {
            log.error("Exception while parsing {} object:", TAG_USAGES);
            return;
        }
        ArrayList<Usage> tmpUsagesList = new ArrayList<Usage>();
        for (int i = 0; i < usagesJsonArray.length(); i++) {
            try {
                Usage usage;
                JSONObject usageJsonObject = usagesJsonArray.getJSONObject(i);
                String id = usageJsonObject.getString(TAG_USAGES_ID);
                String name = usageJsonObject.getString(TAG_USAGES_NAME);
                int order = usageJsonObject.getInt(TAG_USAGES_ORDER);
                Discovery discovery = null;
                if (usageJsonObject.has(TAG_USAGES_DISCOVERY)) {
                    int idDiscovery = usageJsonObject.getInt(TAG_USAGES_DISCOVERY);
                    // An unknown discovery id is only logged; the usage is kept with a null
                    // discovery and may inherit one from its root in the second pass.
                    discovery = getDiscoveryFromId(idDiscovery);
                    if (discovery == null) {
                        log.error("discovery id={} in usage={} is unknown", idDiscovery, id);
                    }
                }
                String parentId = null;
                if(usageJsonObject.has(TAG_USAGES_PARENT)){
                    parentId = usageJsonObject.getString(TAG_USAGES_PARENT);
                }
                // maxQuantity stays null when absent, unlike the camera usage, which uses -1.
                Integer maxQuantity = null;
                if(usageJsonObject.has(TAG_USAGES_MAX_QUANTITY)){
                    maxQuantity = usageJsonObject.getInt(TAG_USAGES_MAX_QUANTITY);
                }
                ArrayList<Integer> netsList = new ArrayList<Integer>();
                if(usageJsonObject.has(TAG_USAGES_NETS)) {
                    JSONArray netsJsonArray = usageJsonObject.getJSONArray(TAG_USAGES_NETS);
                    for (int j = 0; j < netsJsonArray.length(); j++) {
                        netsList.add(netsJsonArray.getInt(j));
                    }
                }

                boolean invisible = usageJsonObject.has(TAG_USAGES_INVISIBLE) ? usageJsonObject.getBoolean(TAG_USAGES_INVISIBLE) : false;

                // The seventh argument is left null here and filled in the second pass with the
                // root ancestor's id.
                usage = Usage.create(id, id, name, discovery, order, parentId, null, maxQuantity, netsList, invisible);
                if (forceParsing) {
                    log.debug("add {}", usage);
                }
                // Only usages that parsed fully reach tmpUsagesList, so a parent whose entry
                // failed can't be found, and the parent chain of its children stops there.
                tmpUsagesList.add(usage);
            } catch (JSONException e) {
                log.error("Exception while parsing an usage:", e);
            }
        }


        //We add parents usages
        for(Usage usage:tmpUsagesList){
            // Follows parent ids up to the topmost usage that can be found; a usage with no
            // parent, or with an unknown parent, is its own root. Parent links must not form a
            // cycle, or this walk never ends.
            Usage parentUsage = getFirstParent(usage, tmpUsagesList);

            List<Integer> netsList;

            // A usage without its own discovery takes the root's discovery, which may also be
            // null. For example, child B with parent A, where A has discovery 5 and nets [1] and B
            // has neither, becomes a usage with discovery 5, nets [1] and root id "A".
            if(usage.discovery() == null) {
                // Nets are inherited from the root only when the usage lists none of its own.
                if(usage.netsList().size() == 0)
                    netsList = parentUsage.netsList();
                else
                    netsList = usage.netsList();

                    Usage newUsage = Usage.create(usage.id(), usage.id(), usage.name(), parentUsage.discovery(),
                                                  usage.order(), usage.parentId(), parentUsage.id(),
                                                  usage.maxQuantity(), netsList, usage.invisible());
                _usagesList.add(newUsage);
            }
            else{
                // A usage with its own discovery keeps its own discovery and nets, even when its
                // root has different ones.
                Usage newUsage = Usage.create(usage.id(), usage.id(), usage.name(), usage.discovery(),
                                               usage.order(), usage.parentId(), parentUsage.id(), usage.maxQuantity(),
                                               usage.netsList(), usage.invisible());
                _usagesList.add(newUsage);
            }
        }

        // The camera usage is considered only when the theme attribute camera_active is true.
        boolean hasCamera = AppUtils.getAttrBool(context, R.attr.camera_active);
        if(hasCamera)
            addCameraUsage(tmpUsagesList);

        // Sorts by ascending order. Collections.sort is stable, so usages with equal orders keep
        // their catalog order, and a null entry compares as equal to anything.
        Collections.sort(_usagesList, new Comparator<Usage>() {
            @Override
            public int compare(Usage usage1, Usage usage2) {
            if (usage1 != null && usage2 != null) {
                return (usage1.order() < usage2.order() ? -1 :
                        (usage1.order() == usage2.order() ? 0 : 1));
            }
            return 0;
            }
            });

    }

    /**
     * Returns in itself when its parentId is null or matches no usage in the list.
     */
    private Usage getFirstParent(Usage in, List<Usage> usages){
        Usage parentUsage = in;
        Usage next;
        while((next = getUsageFromList(usages, parentUsage.parentId())) != null){
            parentUsage = next;
        }
        return parentUsage;
    }

    /**
     * Returns the first usage with that id, or null for a null id or no match.
     */
    private Usage getUsageFromList(List<Usage> usages, String id){
        if(id == null)
            return null;
        for (Usage curUsage : usages) {
            if (id.equals(curUsage.id()))
                return curUsage;
        }
        return null;
    }


    //Add the camera usage when the catalog does not already contain one
    private void addCameraUsage(List<Usage> tmpUsagesList){

        for(Usage usage:tmpUsagesList){
            if("camera".equals(usage.usage())){
                return;
            }
        }

        List<Integer> nets = new ArrayList<>();
        nets.add(0, 99);
        // Its order is the number of resolved usages at this point; for example, with 12 usages it
        // gets order 12 and is then sorted among the others by that value.
        Usage usage = Usage.create( "camera", "camera" , "CG_DD_USAGE_CAMERA", null, _usagesList.size(), null, "camera", -1, nets, false);

        _usagesList.add(usage);
    }

    /**
     * Tutorials are kept even when their image id is unknown, with a null image name. A tutorial
     * whose "steps" array is missing or not an array is dropped entirely, because it is only added
     * after the step loop.
     */
    private void parseTutorials(JSONObject mainJsonObject, boolean forceParsing) {
        JSONArray tutorialsJsonArray;
        try {
            tutorialsJsonArray = mainJsonObject.getJSONArray(TAG_TUTORIALS);
        } catch (JSONException e) {
            log.error("Exception while parsing {} object:", TAG_TUTORIALS, e);
            return;
        }
        for (int i = 0; i < tutorialsJsonArray.length(); i++) {
            Tutorial tutorial;
            try {
                JSONObject tutorialJsonObject = tutorialsJsonArray.getJSONObject(i);
                int idTutorial = tutorialJsonObject.getInt(TAG_TUTORIALS_ID);
                int idImage = tutorialJsonObject.getInt(TAG_TUTORIALS_ID_IMAGE);
                String imageName = _imageMap.get(idImage);
                if (imageName == null) {
                    log.error("image id={} is unknown for tutorial id={}", idImage, idTutorial);
                }
                tutorial = Tutorial.create(idTutorial, imageName);

                JSONArray tutorialStepsJsonArray = tutorialJsonObject.getJSONArray(TAG_TUTORIALS_STEPS);
                for (int j = 0; j < tutorialStepsJsonArray.length(); j++) {
                    JSONObject tutorialStepJsonObject;
                    int tutorialStepNumber;
                    String tutorialStepText;
                    try {
                        tutorialStepJsonObject = tutorialStepsJsonArray.getJSONObject(j);
                        tutorialStepNumber = tutorialStepJsonObject.getInt(TAG_TUTORIALS_STEPS_STEP);
                        tutorialStepText = tutorialStepJsonObject.getString(TAG_TUTORIALS_STEPS_TEXT);
                    } catch (JSONException e) {
                        // A step without a numeric step number or a text is skipped, while the
                        // rest of the tutorial is kept.
                        log.error("Exception while parsing a step for tutorial (id:{}):", tutorial.id(), e);
                        continue;
                    }

                    //region Get image
                    int tutorialStepIdImage = -1;
                    try {
                         if(tutorialStepJsonObject.has(TAG_TUTORIALS_STEPS_ID_IMAGE))
                            tutorialStepIdImage = tutorialStepJsonObject.getInt(TAG_TUTORIALS_STEPS_ID_IMAGE);
                    } catch (JSONException e) {
                        log.error("No image for this step", e);
                    }

                    //endregion
                    //region Get video
                    int tutorialStepIdVideo = -1;
                    try {
                        if(tutorialStepJsonObject.has(TAG_TUTORIALS_STEPS_ID_VIDEO))
                            tutorialStepIdVideo = tutorialStepJsonObject.getInt(TAG_TUTORIALS_STEPS_ID_VIDEO);

                    } catch (JSONException e) {
                        log.error("No video for this step", e);
                    }

                    boolean tutorialAutoPlay = false;
                    try {
                        if(tutorialStepJsonObject.has(TAG_TUTORIALS_STEPS_ID_VIDEO_AUTO_PLAY))
                            tutorialAutoPlay = tutorialStepJsonObject.getBoolean(TAG_TUTORIALS_STEPS_ID_VIDEO_AUTO_PLAY);

                    } catch (JSONException e) {
                        log.error("No auto play for this step", e);
                    }
                    //endregion

                    if(tutorialStepIdImage == -1 && tutorialStepIdVideo == -1){
                        log.error("At least an image or a video must be provided by a tutorial. Not the case for {}", tutorial);
                        continue;
                    }

                    // An unknown image or video id yields a null name; the step is still kept, and
                    // the lookups below log the gap.
                    String imageStep = null;
                    if(tutorialStepIdImage != -1) {
                        imageStep = _imageMap.get(tutorialStepIdImage);
                    }

                    String videoStep = null;
                    if(tutorialStepIdVideo != -1) {
                        videoStep = _videoMap.get(tutorialStepIdVideo);
                    }

                    if (tutorialStepIdImage != -1 && imageStep == null) {
                        log.error("image id={} is unknown for step id={} of tutorial id={}", tutorialStepIdImage, tutorialStepNumber, idTutorial);
                    }

                    if (tutorialStepIdVideo != -1 && videoStep == null) {
                        log.error("video id={} is unknown for step id={} of tutorial id={}", tutorialStepIdVideo, tutorialStepNumber, idTutorial);
                    }

                    // Steps are added in file order; the step number is stored but not used to
                    // reorder them here.
                    Tutorial.Step step = Tutorial.Step.create(imageStep, videoStep, tutorialAutoPlay, tutorialStepNumber, tutorialStepText);
                    tutorial.addStep(step);
                }
                if (forceParsing) {
                    log.debug("add {}", tutorial);
                }
                _tutorialsList.add(tutorial);
            } catch (JSONException e) {
                log.error("Exception while parsing a tutorial:", e);
            }
        }
    }

    /**
     * A group needs a tutorial and a discovery that both resolve against lists already parsed; if
     * either is unknown, the group is skipped.
     */
    private void parseGroups(JSONObject mainJsonObject, boolean forceParsing) {
        JSONArray groupsJsonArray;
        try {
            groupsJsonArray = mainJsonObject.getJSONArray(TAG_GROUPS);
        } catch (JSONException e) {
            log.error("Exception while parsing {} object:", TAG_GROUPS, e);
            return;
        }
        for (int i = 0; i < groupsJsonArray.length(); i++) {
            Group group;
            try {
                JSONObject groupJsonObject = groupsJsonArray.getJSONObject(i);
                int idGroup = groupJsonObject.getInt(TAG_GROUPS_ID);
                int idTutorial = groupJsonObject.getInt(TAG_GROUPS_ID_TUTORIAL);
                Tutorial tutorial = getTutorialFromId(idTutorial);
                if (tutorial == null) {
                    log.error("tutorial id={} in group={} is unknown", idTutorial, idGroup);
                    continue;
                }
                int idDiscovery = groupJsonObject.getInt(TAG_GROUPS_DISCOVERY);
                Discovery discovery = getDiscoveryFromId(idDiscovery);
                if (discovery == null) {
                    log.error("discovery id={} in group={} is unknown", idDiscovery, idGroup);
                    continue;
                }
                group = Group.create(idGroup, tutorial, discovery);
                if (forceParsing) {
                    log.debug("add {}", group);
                }
                _groupsList.add(group);
            } catch (JSONException e) {
                log.error("Exception while parsing a group:", e);
            }
        }
    }

    /**
     * A product needs a group that resolves and a "usages" array, while its names are optional and
     * default to null. A usage entry naming an unknown usage is skipped, but a malformed usage
     * entry throws out of the inner loop and drops the whole product.
     */
    private void parseProducts(JSONObject mainJsonObject, boolean forceParsing) {
        JSONArray productJsonArray;
        try {
            productJsonArray = mainJsonObject.getJSONArray(TAG_PRODUCTS);
        } catch (JSONException e) {
            log.error("Exception while parsing {} object:", TAG_PRODUCTS, e);
            return;
        }
        for (int i = 0; i < productJsonArray.length(); i++) {
            Product product;
            try {
                JSONObject productJsonObject = productJsonArray.getJSONObject(i);
                int idProduct = productJsonObject.getInt(TAG_PRODUCTS_ID);
                int idGroup = productJsonObject.getInt(TAG_PRODUCTS_ID_GROUP);
                Group group = getGroupFromId(idGroup);
                if (group == null) {
                    log.error("group id={} in product={} is unknown", idGroup, idProduct);
                    continue;
                }
                String nameProduct = null;
                String nameProductLocal = null;
                if(productJsonObject.has(TAG_PRODUCTS_NAME)) {
                    nameProduct = productJsonObject.getString(TAG_PRODUCTS_NAME);
                }
                if(productJsonObject.has(TAG_PRODUCTS_NAME_LOCAL)) {
                    nameProductLocal = productJsonObject.getString(TAG_PRODUCTS_NAME_LOCAL);
                }
                product = Product.create(idProduct, nameProduct, nameProductLocal, group);
                JSONArray usagesJsonArray = productJsonObject.getJSONArray(TAG_PRODUCTS_USAGES);
                for (int j = 0; j < usagesJsonArray.length(); j++) {
                    JSONObject usageJsonObject = usagesJsonArray.getJSONObject(j);
                    String nameUsage = usageJsonObject.getString(TAG_PRODUCTS_USAGES_NAME);
                    int orderUsage = usageJsonObject.getInt(TAG_PRODUCTS_USAGES_ORDER);
                    // Looks the usage up in _usagesList, so products and groups hold the
                    // second-pass usages, including the camera usage when it was added.
                    Usage usage = getUsageFromId(nameUsage);
                    if (usage == null) {
                        log.error("usage id={} in product id={} is unknown", nameUsage, idProduct);
                        continue;
                    }
                    // Called once for each product entry that lists the usage. It runs before the
                    // product is known to be complete, so a product dropped later by a parse error
                    // still leaves its earlier usages on the group.
                    group.addUsage(usage);
                    product.addUsageWithOrder(Product.UsageWithOrder.create(usage, orderUsage));
                }
                if (forceParsing) {
                    log.debug("add {}", product);
                }
                _productsList.add(product);
            } catch (JSONException e) {
                log.error("Exception while parsing a product:", e);
            }
        }
    }

    /**
     * The getXFromId helpers are linear scans that return the first match, or null when none
     * matches.
     */
    private Discovery getDiscoveryFromId(int idDiscovery) {
        Discovery discovery = null;
        for (Discovery curDiscovery : _discoveriesList) {
            if (curDiscovery.id() == idDiscovery) {
                discovery = curDiscovery;
                break;
            }
        }
        return discovery;
    }

    private Tutorial getTutorialFromId(int idTutorial) {
        Tutorial tutorial = null;
        for (Tutorial curTutorial : _tutorialsList) {
            if (curTutorial.id() == idTutorial) {
                tutorial = curTutorial;
                break;
            }
        }
        return tutorial;
    }

    private Group getGroupFromId(int idGroup) {
        Group group = null;
        for (Group curGroup : _groupsList) {
            if (curGroup.id() == idGroup) {
                group = curGroup;
                break;
            }
        }
        return group;
    }

    /**
     * A null id, such as a usage with no parent, finds nothing.
     */
    private Usage getUsageFromId(String id) {
        if(id == null)
            return null;

        Usage usage = null;
        for (Usage curUsage : _usagesList) {
            if (id.equals(curUsage.id())) {
                usage = curUsage;
                break;
            }
        }
        return usage;
    }

    /**
     * Reads the asset line by line with the platform default charset, which is UTF-8 on Android.
     * The lines are joined without separators, which is harmless for JSON because line breaks are
     * only whitespace between tokens. Any failure is logged, and the text read so far is returned.
     */
    private String readFromCatalog(Context context, String catalogName) {
        StringBuilder buffer = new StringBuilder();

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = context.getResources().getAssets().open(catalogName);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String read;
            while ((read = br.readLine()) != null) {
                buffer.append(read);
            }
        } catch (Exception e) {
            log.error("Exception during creation:", e);
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (is != null)
                    is.close();
                if (br != null)
                    br.close();
            } catch (Exception e) {
                log.error("Exception during closing:", e);
            }
        }
        return buffer.toString();
    }

    //region Queries by usage
    public List<Product> getProductsListByUsage(Usage usage) {
        List<Product> products = getProductsList();
        if (products == null)
            return null;
        List<Product> productsForUsage = new ArrayList<Product>();

        for (Product product : products) {
            for (Product.UsageWithOrder usageWithOrder : product.getUsageWithOrderList()) {
                if (usageWithOrder.usage().id().equals(usage.id())) {
                    productsForUsage.add(product);
                }
            }
        }
        if (productsForUsage.size() != 0) {
            Collections.sort(productsForUsage, new Comparator<Product>() {
                @Override
                public int compare(Product p1, Product p2) {
                    int codeGroupP1 = p1.group().id();
                    int codeGroupP2 = p2.group().id();
                    return (codeGroupP1 < codeGroupP2 ? -1 :
                            (codeGroupP1 == codeGroupP2 ? 0 : 1));
                }
            });

        }
        return productsForUsage;
    }

    /**
     * Bundles the matching products into one wrapper per group. The wrappers are sorted by the
     * order that the first matching product assigned to the usage when it created that group's
     * wrapper.
     */
    public List<GroupWrapper> getGroupByUsage(Usage usage) {
        List<GroupWrapper> groups = new ArrayList<GroupWrapper>();

        List<Product> products = getProductsList();
        if (products == null)
            return groups;
        GroupWrapper groupWrapper;
        for (Product product : products) {
            for (Product.UsageWithOrder usageWithOrder : product.getUsageWithOrderList()) {
                // Products of the usage itself, or of some child usages of it
                if (usageWithOrder.usage().id().equals(usage.id())
                        || usageWithOrder.usage().parentId() != null
                                && usageWithOrder.usage().parentId().equals(usage.id()) &&
                            (   AppUsage.klineActiveHome.name().equals(usageWithOrder.usage().id()) ||
                                AppUsage.klineShutter.name().equals(usageWithOrder.usage().id()) ||
                                AppUsage.garage_door_horizontal.name().equals(usageWithOrder.usage().id())  ||
                                AppUsage.swingShutter.name().equals(usageWithOrder.usage().id())
                            )){
                    // Reuses the wrapper already made for this group id, so later products of the
                    // group do not change its order.
                    groupWrapper = getGroupWrapperWithId(groups, product.group().id());
                    if (groupWrapper == null) {
                        groupWrapper = new GroupWrapper(product.group(), usageWithOrder.order());
                        groups.add(groupWrapper);
                    }
                    // A product is added once for each matching usage entry, so it can appear
                    // twice in one wrapper when it lists both the usage and one of the matching
                    // children.
                    groupWrapper.addProduct(product);
                }
            }
        }

        if (groups.size() != 0) {
            // Ascending by wrapper order; the stable sort keeps wrappers with equal orders in the
            // order they were created.
            Collections.sort(groups, new Comparator<GroupWrapper>() {
                @Override
                public int compare(GroupWrapper p1, GroupWrapper p2) {
                    int codeGroupP1 = p1.getOrder();
                    int codeGroupP2 = p2.getOrder();
                    return (codeGroupP1 < codeGroupP2 ? -1 :
                            (codeGroupP1 == codeGroupP2 ? 0 : 1));
                }
            });
        }
        return groups;
    }


    private GroupWrapper getGroupWrapperWithId(List<GroupWrapper> groupsList, int id) {
        for (GroupWrapper groupWrapper : groupsList) {
            if (groupWrapper.getGroup().id() == id) {
                return groupWrapper;
            }
        }
        return null;
    }
    //endregion

    public class GroupWrapper {
        private Group _group;
        private int _order;
        private List<Product> _productList = new ArrayList<>();

        public GroupWrapper(Group group, int order) {
            _group = group;
            _order = order;
        }

        public Group getGroup() {
            return _group;
        }

        public int getOrder() {
            return _order;
        }

        public void addProduct(Product product) {
            _productList.add(product);
        }

        public List<Product> getProductList() {
            return _productList;
        }
    }

}
