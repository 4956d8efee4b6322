package com.telletor.tydom.app.program.algoastro;

import java.util.Calendar;
import java.util.Date;

/**
 * Single shared holder of astronomical settings. Sun times are minutes since midnight, computed
 * from latitude, longitude and the day counted from 1 March. isUpAllowed and isDownAllowed compare
 * them with the user limits.
 */
public final class AstroDD {

    private static AstroDD astro;

    /* Fields set by user */
    private double latitude;
    private double longitude;
    private int timezone;
    /**
     * Offsets are minutes added to sunrise or sunset and may be negative. Limits are minutes since
     * midnight, so 450 is 07:30.
     */
    private int offsetUp;
    private int limitUp;
    private int offsetDown;
    private int limitDown;
    private boolean activity;

    /* Constants */
    private final int[] NB_DAYS_MONTH = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    private final int DEG90 = 90;
    private final double REFRACTION = 0.014538081;
    private final double MAX_DECL = 23.44;

    // --- CONSTRUCTEUR ---

    private AstroDD() {
        activity = false;
    }

    /**
     * Created lazily. All fields are zero until initDefaultValues or the setters run.
     */
    public static AstroDD getInstance() {
        if (astro == null)
            astro = new AstroDD();

        return astro;
    }

    // --- GETTER ---

    public boolean isActive() {
        return activity;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }

    /**
     * @return La latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @return Longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * @return Timezone
     */
    public int getTimezone() {
        return timezone;
    }

    /**
     * @return Offset leve en minute
     */
    public int getOffsetUp() {
        return offsetUp;
    }

    /**
     * @return Limite leve
     */
    public int getLimitUp() {
        return limitUp;
    }

    /**
     * @return Offset couche en minute
     */
    public int getOffsetDown() {
        return offsetDown;
    }

    /**
     * @return Limite couche
     */
    public int getLimitDown() {
        return limitDown;
    }

    // --- SETTER

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public void setOffsetUp(int offsetUp) {
        this.offsetUp = offsetUp;
    }

    public void setLimitUp(int limitUp) {
        this.limitUp = limitUp;
    }

    public void setOffsetDown(int offsetDown) {
        this.offsetDown = offsetDown;
    }

    public void setLimitDown(int limitDown) {
        this.limitDown = limitDown;
    }

    public int getOffset(boolean isUp) {
        if (isUp)
            return getOffsetUp();

        return getOffsetDown();
    }

    public void setOffset(boolean isUp, int offset) {
        if (isUp)
            setOffsetUp(offset);
        else
            setOffsetDown(offset);
    }

    public int getLimit(boolean isUp) {
        if (isUp)
            return getLimitUp();

        return getLimitDown();
    }

    private Date getSunriseGMT(Date date) {
        Date d = solarSunrise(getLatitude(), getLongitude(), date);

        // Places the UTC minutes-of-day value on date, shifted by the device time zone offset.
        return updateFields(date, d);
    }

    private Date getSunsetGMT(Date date) {
        Date d = solarSunset(getLatitude(), getLongitude(), date);

        return updateFields(date, d);
    }

    /**
     * Détermine si l'action est autorisée à une date donnée
     */
    public boolean isUpAllowed(Date date) {

        // Net effect: true only from the later of the corrected sunrise and the up limit. With
        // sunrise at 06:40 and a limit of 07:00, it is true from 07:00.
        Date sunrise = getCorrectedDateGMT(true, date);

        Date d = convertLimit(sunrise, limitUp); // Correction de l'heure minute

        long currentD = date.getTime();
        long sunriseD = sunrise.getTime();
        long limitD = d.getTime();

        if (currentD >= sunriseD && currentD >= limitD) // Sunrise / Heure courante / Limit
            return true;
        else if (limitD >= sunriseD) { // Heure courante / Sunrise / Limit
            return currentD >= limitD;
        } else if (sunriseD >= limitD) { // Limit / Heure courante / Sunrise
            if (currentD >= sunriseD)
                return true;
        }

        return false;
    }

    public boolean isUpAllowed() {
        return isUpAllowed(new Date());
    }

    /**
     * Détermine si l'action est autorisée à une date donnée
     */
    public boolean isDownAllowed(Date date) {

        // Net effect: true from the earlier of the corrected sunset and the down limit. With
        // sunset at 21:30 and a limit of 21:00, it is true from 21:00.
        Date sunset = getCorrectedDateGMT(false, date);
        Date d = convertLimit(sunset, limitDown); // Correction de l'heure minute

        long currentD = date.getTime();
        long sunsetD = sunset.getTime();
        long limitD = d.getTime();

        if (currentD >= sunsetD && currentD >= limitD) // Sunset / Heure courante / Limit
            return true;
        else if (limitD >= sunsetD) { // Heure courante / Sunset / Limit
            if (currentD >= sunsetD)
                return true;
        } else if (sunsetD >= limitD) { // Limit / Heure courante / Sunset
            return currentD >= limitD;
        }

        return false;
    }

    public boolean isDownAllowed() {
        return isDownAllowed(new Date());
    }

    private Date solarSunrise(double latitude, double longitude, Date date) {
        int nbDaysFromTheFirstMarch = getNbDaysFromTheFirstMarch(date);
        double solOffset = solarOffset(latitude, solarDeclinaison(nbDaysFromTheFirstMarch));
        // 360 minutes is the six hours from sunrise to noon when the offset is zero; solOffset
        // lengthens or shortens that half-day.
        int solarSunrise = (int) (SolarNoon(longitude, nbDaysFromTheFirstMarch) - 360 - solOffset);

        // the time in minutes since midnight is stored as milliseconds from the 1970 epoch
        Date d = new Date();
        d.setTime(1000L * 60 * solarSunrise);

        return d;
    }

    /**
     * Détermine l'heure de soleil couchant, selon la latitude, la longitude et le
     * jour de l'année
     */
    private Date solarSunset(double latitude, double longitude, Date date) {
        int nbDaysFromTheFirstMarch = getNbDaysFromTheFirstMarch(date);
        double solOffset = solarOffset(latitude, solarDeclinaison(nbDaysFromTheFirstMarch));
        int solarSunset = (int) (SolarNoon(longitude, nbDaysFromTheFirstMarch) + 360 + solOffset);

        // the time in minutes since midnight is stored as milliseconds from the 1970 epoch
        Date d = new Date();
        d.setTime(1000L * 60 * solarSunset);

        return d;
    }

    /**
     * Calcule l'heure de levé ou couché du soleil dans le jour, en prenant en compte l'offset
     *
     * @param isUp : autorisation de lever
     *             True : lancer le calcul pour l'action monter / lever
     *             False : lancer le calcul pour l'action descendre / coucher
     * @param date : date (jour), car on récupére une heure en GMT (méthode privée solarSunset/solarSunrise - à partir de minuit 1970)
     *             mais les fields ne contiennent pas la bonne date (jour) --> appel de la méthode updateFields
     * @return heure du jour souhaitée
     */
    public Date getCorrectedDateGMT(boolean isUp, Date date) {

        Date d2 = new Date();
        int correctionTime = 0;
        Date hour;

        if (isUp) {
            hour = getSunriseGMT(date);
            correctionTime = offsetUp;
        } else {
            hour = getSunsetGMT(date);
            correctionTime = offsetDown;
        }

        // correctionTime is in minutes; a negative offset moves the time earlier.
        d2.setTime(hour.getTime() + correctionTime * 60 * 1000);

        return d2;
    }

    /**
     * Converti l'heure minute de la limite dans la date donnée
     */
    private Date convertLimit(Date date, int limit) {

        Calendar dCorrect = Calendar.getInstance();
        dCorrect.setTime(date);

        Calendar c = Calendar.getInstance();

        c.set(Calendar.YEAR, dCorrect.get(Calendar.YEAR));
        c.set(Calendar.MONTH, dCorrect.get(Calendar.MONTH)); // 0 à 11 (JAVA)
        c.set(Calendar.DAY_OF_MONTH, dCorrect.get(Calendar.DAY_OF_MONTH));

        // For example, a limit of 1260 gives 21:00.
        c.set(Calendar.HOUR_OF_DAY, limit / 60); // moment / 60 sans virgule pour l'heure
        c.set(Calendar.MINUTE, (limit % 60)); // modulo 60 pour les minutes qui restent
        c.set(Calendar.SECOND, 0);

        return c.getTime();
    }

    /**
     * Méthode pour trouver un jour dont les heures (horaires) seront corrigées
     */
    private Date updateFields(Date date, Date time) {

        Calendar dCorrect = Calendar.getInstance();
        dCorrect.setTime(date);

        dCorrect.set(Calendar.HOUR_OF_DAY, 0);
        dCorrect.set(Calendar.MINUTE, 0);
        dCorrect.set(Calendar.SECOND, 0);

        long currentMillis = dCorrect.getTimeInMillis();
        long newMillis = currentMillis + time.getTime()
                + dCorrect.get(Calendar.ZONE_OFFSET) + dCorrect.get(Calendar.DST_OFFSET);

        Date res = new Date();
        res.setTime(newMillis);

        return res;
    }

    /**
     * Calcule la déclinaison du soleil, en degré, selon le jour
     *
     * @param nbDaysFromFirstMarch
     *            jour de l'année
     * @return déclinaison du soleil en degré (rappel : 90° équivaut à 0 et 0°
     *         équivaut à -90°)
     */
    private double solarDeclinaison(int nbDaysFromFirstMarch) {
        // 4 × 90° in radians is 2π, giving one cycle per 365 days. Declination is 0 at day 20 and
        // reaches 23.44° near day 111.
        double rad = 4 * Math.toRadians(DEG90)
                * (double) (nbDaysFromFirstMarch - 20) / 365d;

        return MAX_DECL * Math.sin(rad);
    }

    /**
     * Calcule l'offset de lever, en minute, selon la latitude du lieu et la
     * déclinaison du soleil
     *
     * @param latitude
     *            Latitude du lieu
     * @param sunDeclinaison
     *            Déclinaison du soleil
     * @return Offset du lever en minute
     */
    private double solarOffset(double latitude, double sunDeclinaison) {
        double angle = Math.sin(Math.toRadians(latitude))
                * Math.sin(Math.toRadians(sunDeclinaison)) + REFRACTION;

        // Degrees times 4 give minutes (6 × 60 / 90). With declination 0 at latitude 48.86, the
        // ratio is about 0.0221, which is about 1.27°, or about 5 minutes. A ratio outside −1..1
        // makes arcsin NaN, and the int casts in callers turn NaN into 0.
        return Math.toDegrees(Trigo.arcsin(angle / (Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(sunDeclinaison))))) * 6 * 60 / DEG90;
    }

    /**
     * Calcule le milieu du jour, en minute, en fonction
     * de la longitude du lieu
     *
     * @param longitude
     *            longitude du lieu
     * @param nbDaysFromFirstMarch
     *            jour de l'année
     * @return milieu du jour en minute
     */
    private double SolarNoon(double longitude, int nbDaysFromFirstMarch) {
        // 4 minutes per degree of longitude: longitude 0 gives 720 (12:00), and 2.33 gives about
        // 710.7 before correction.
        double solNoon = (180 - longitude) * 6 * 60 / DEG90;

        return solNoon - SolarNoonCorrection(nbDaysFromFirstMarch);
    }

    /**
     * Permet d'obtenir une correction du midi solaire, en minute, selon le
     * jour de l'annnée
     *
     * @param nbDaysFromFirstMarch
     *            jour de l'année
     * @return correction en minute du midi solaire, selon le jour de
     *         l'année
     */
    private double SolarNoonCorrection(int nbDaysFromFirstMarch) {
        double crd = 4 * Math.toRadians(DEG90)
                * (nbDaysFromFirstMarch - 22) / 365d;


        // The result is in minutes. At day 22 it is −7.53, which moves noon 7.53 minutes later.
        return (987d * Math.sin(2 * crd) - 753d * Math.cos(crd) - 150d * Math
                .sin(crd)) / 100d;
    }

    /**
     * Renvoi le nombre de jours depuis le premier mars, selon la date donnée
     *
     * @return nombre de jours depuis le premier mars (en janvier et février,
     *         compté depuis le premier mars de l'année précédente)
     */
    private int getNbDaysFromTheFirstMarch(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        // January and February together have 59 days.
        int nbDaysFirstThreeMonths = NB_DAYS_MONTH[0] + NB_DAYS_MONTH[1];
        int nbDaysFromTheFirstMarch = 0;

        int month = c.get(Calendar.MONTH);
        // Adds the full months before the current one, then the day of month, giving the non-leap
        // day of year.
        for (int i = -1; ++i <= month; ) {
            if (i == month)
                nbDaysFromTheFirstMarch += c.get(Calendar.DAY_OF_MONTH);
            else
                nbDaysFromTheFirstMarch += NB_DAYS_MONTH[i];
        }

        // From March on, 1 March gives 1. In January and February 306 is added instead, so 1
        // January gives 307.
        if (month >= 2) // if after february, 1st march included
            return nbDaysFromTheFirstMarch - nbDaysFirstThreeMonths;

        return nbDaysFromTheFirstMarch + (365 - nbDaysFirstThreeMonths);
    }

    /**
     * Initialise les valeurs par défaut de l'astronomique
     */
    public void initDefaultValues() {
        // The limits become 07:00 and 21:00, with zero offsets and the feature inactive.
        latitude = 48.86;
        longitude = 2.33;
        timezone = 60;

        offsetUp = 0;
        limitUp = 7 * 60;
        offsetDown = 0;
        limitDown = 21 * 60;

        activity = false;
    }

    /**
     * Same formula as solarSunrise and solarSunset, returned as raw minutes since midnight without
     * offset or limit. The latitude and longitude fields must be set first.
     */
    public int getSunTime(boolean risetime, Date date) {

        int nbDaysFromTheFirstMarch = getNbDaysFromTheFirstMarch(date);
        double solOffset = solarOffset(latitude, solarDeclinaison(nbDaysFromTheFirstMarch));

        return risetime ? (int) (SolarNoon(longitude, nbDaysFromTheFirstMarch) - 360 - solOffset) : (int) (SolarNoon(longitude, nbDaysFromTheFirstMarch) + 360 + solOffset);
    }
}
