/*
 * Models a detector endpoint's state: a pod position, a window state, validity and unknown flags
 * for each, an opened flag, and a list of active defaults. Subclasses fill these fields from
 * endpoint JSON and set detectType in their constructor. This class holds the fields, maps name
 * strings to enum values, and rebuilds the default list. The PodPosition codes 7 to 10 equal the
 * WindowState POD_ codes, so a pod position lines up with the window state of the matching name.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AppDetectEndpointUtils extends AppEndpointUtils {

    protected static String CMD_NAME_DO_STATE = "intrusionDetect";
    protected static String CMD_NAME_DVI_STATE = "openState";
    protected static String CMD_NAME_POD_POSITION = "podPosition";
    private Logger log = LoggerFactory.getLogger(AppDetectEndpointUtils.class);
    
    private List<String> _detectDefaults;

    protected DetectType detectType;
    
    public enum PodPosition {
        OPEN(7),
        CLOSE(8),
        LOCK(9),
        UNKNOWN(10);
        
        private int _value;
        
        private PodPosition(int value) {
            _value = value;
        }
        
        public int getValue() {
            return _value;
        }
        
        /**
         * valueOf matches the exact, case-sensitive constant name. Any failure, such as a null or
         * unlisted string, yields UNKNOWN, so "lock" gives UNKNOWN while "LOCK" gives LOCK (9).
         */
        public static PodPosition getPosition(String value) {
            try {
                return PodPosition.valueOf(value);
            }
            catch (Exception e) {
                return PodPosition.UNKNOWN;
            }
        }
    };

    public enum WindowState {
        
        OPEN(0),
        CLOSE(1),
        LOCKED(2),
        UNLOCKED(3),
        OPEN_FRENCH(4),
        OPEN_HOPPER(5),
        UNKNOWN(6),
        POD_OPEN(7),
        POD_CLOSE(8),
        POD_LOCK(9),
        POD_UNKNOWN(10);
        
        private int _value;
        
        private WindowState(int value) {
            _value = value;
        }
        
        public int getValue() {
            return _value;
        }
        
        /**
         * Same lookup as PodPosition.getPosition: "OPEN" gives OPEN (0), and anything that is not
         * an exact constant name gives UNKNOWN (6).
         */
        public static WindowState getState(String value) {
            try {
                return WindowState.valueOf(value);
            }
            catch (Exception e) {
                return WindowState.UNKNOWN;
            }
        }
    };

    PodPosition _podPosition = PodPosition.UNKNOWN;
    WindowState _windowState = WindowState.UNKNOWN;
    /**
     * These flags default to false until a parser sets them.
     */
    boolean _windowStateIsValid;
    boolean _windowStateIsUnknown;
    boolean _podPositionIsValid;
    boolean _podPositionIsUnknown;
    boolean _doOpened = false;

    public enum DetectType {
        POD,
        DVI,
        DO,
        WindowSliding,
        WindowFrench,
        WindowOther
    };

    public DetectType getDetectType() {
        return detectType;
    }

    @Override
    public AppUsage getUsage() {
        return AppUsage.klineDetect;
    }

    public PodPosition getPodPosition() {
        return _podPosition;
    }
    
    public boolean podPositionIsValid() {
        return _podPositionIsValid;
    }
    
    public boolean podPositionIsUnKnown() {
        return _podPositionIsUnknown;
    }

    public void setPosition(PodPosition pos) {
        this._podPosition = pos;
    }

    public WindowState getWindowState() {
        return _windowState;
    }

    public boolean windowStateIsValid() {
        return _windowStateIsValid;
    }

    public boolean windowStateIsUnKnown() {
        return _windowStateIsUnknown;
    }

    public void setWindowState(WindowState pos) {
        this._windowState = pos;
    }

    public boolean isDoOpened() {
        return _doOpened;
    }

    public void setDoOpened(boolean doOpened) {
        this._doOpened = doOpened;
    }

    /**
     * recherche les defaults et les infos d'un détecteur
     */
    protected void getAllDefaultsAndInfos(String data) {
        // The list is replaced on each call, not appended to, so a default that is cleared on the
        // device drops out of the next result. A name is kept when getBooleanDataValue reports it
        // true in data.
        this._detectDefaults = new ArrayList<String>();
        for (TydomParser.OtherDefault defaultsList : TydomParser.OtherDefault.values()) {
            if (TydomParser.getBooleanDataValue(data, "name", defaultsList._default))
                _detectDefaults.add(defaultsList._default);
        }
    }

    /**
     * récupère la liste des défaults pour un détecteur
     */
    public List<String> getDefaults() {
        // Lazily creates an empty list when no update has run yet, so callers never get null. The
        // list returned is the live field, which the next getAllDefaultsAndInfos replaces.
        if (null == _detectDefaults)
            _detectDefaults = new ArrayList<String>();
        return _detectDefaults;
    }
}
