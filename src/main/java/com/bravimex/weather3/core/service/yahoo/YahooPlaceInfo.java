/*
 * Holds one place record as plain public string fields, grouped into small nested holders for the
 * place type, the country, three admin levels and two locality levels. The nested holders are
 * created with the object, so clear and copyFrom can write their fields straight away without null
 * checks. clear resets every field to an empty string. copyFrom overwrites this object's fields
 * from another record while keeping this object's own holders. toString renders most fields into
 * one log line.
 */
package com.bravimex.weather3.core.service.yahoo;

public class YahooPlaceInfo
{
    /**
     * Type of the place as a name/code pair, reset and copied together with the rest of the
     * record.
     */
    public static class PlaceTypeName
    {
        public String name;
        public String code;
    }

    public static class Country
    {
        public String code;
        public String woeid;
        public String type;
        public String name;
    }

    public static class Admin1
    {
        public String code;
        public String woeid;
        public String type;
        public String name;
    }

    public static class Admin2
    {
        public String code;
        public String woeid;
        public String type;
        public String name;
    }

    public static class Admin3
    {
        public String code;
        public String woeid;
        public String type;
        public String name;
    }

    /**
     * Locality holders have no code field, unlike the country and admin holders, so clear,
     * copyFrom and toString handle three fields for each of them.
     */
    public static class Locality1
    {
        public String woeid;
        public String type;
        public String name;
    }

    public static class Locality2
    {
        public String woeid;
        public String type;
        public String name;
    }

    /**
     * Top-level string fields start as null until clear or copyFrom sets them, and toString prints
     * an unset field as "null".
     */
    public String woeid;
    public String name;
    /**
     * Each holder is allocated once per instance, and clear and copyFrom reuse it rather than
     * replacing it.
     */
    public PlaceTypeName placeTypeName = new PlaceTypeName();
    public Country country = new Country();
    public Admin1 admin1 = new Admin1();
    public Admin2 admin2 = new Admin2();
    public Admin3 admin3 = new Admin3();
    public Locality1 locality1 = new Locality1();
    public Locality2 locality2 = new Locality2();
    public String latitude;
    public String longitude;
    public String timeZone;

    /**
     * Uses empty strings rather than null, so after clear the record prints blank values instead
     * of "null".
     */
    public void clear()
    {
        woeid = "";
        name = "";
        placeTypeName.name = "";
        placeTypeName.code = "";
        country.code = "";
        country.woeid = "";
        country.type = "";
        country.name = "";
        admin1.code = "";
        admin1.woeid = "";
        admin1.type = "";
        admin1.name = "";
        admin2.code = "";
        admin2.woeid = "";
        admin2.type = "";
        admin2.name = "";
        admin3.code = "";
        admin3.woeid = "";
        admin3.type = "";
        admin3.name = "";
        locality1.woeid = "";
        locality1.type = "";
        locality1.name = "";
        locality2.woeid = "";
        locality2.type = "";
        locality2.name = "";
        latitude = "";
        longitude = "";
        timeZone = "";
    }

    /**
     * Copies field by field into this object's existing holders, so the two records never share
     * holder objects and a later change to one record's holder fields does not show in the other.
     * The strings themselves are shared, which is harmless because strings are immutable. A null
     * argument throws NullPointerException on the first assignment.
     */
    public void copyFrom(YahooPlaceInfo place)
    {
        woeid = place.woeid;
        name = place.name;
        placeTypeName.name = place.placeTypeName.name;
        placeTypeName.code = place.placeTypeName.code;
        country.code = place.country.code;
        country.woeid = place.country.woeid;
        country.type = place.country.type;
        country.name = place.country.name;
        admin1.code = place.admin1.code;
        admin1.woeid = place.admin1.woeid;
        admin1.type = place.admin1.type;
        admin1.name = place.admin1.name;
        admin2.code = place.admin2.code;
        admin2.woeid = place.admin2.woeid;
        admin2.type = place.admin2.type;
        admin2.name = place.admin2.name;
        admin3.code = place.admin3.code;
        admin3.woeid = place.admin3.woeid;
        admin3.type = place.admin3.type;
        admin3.name = place.admin3.name;
        locality1.woeid = place.locality1.woeid;
        locality1.type = place.locality1.type;
        locality1.name = place.locality1.name;
        locality2.woeid = place.locality2.woeid;
        locality2.type = place.locality2.type;
        locality2.name = place.locality2.name;
        latitude = place.latitude;
        longitude = place.longitude;
        timeZone = place.timeZone;
    }

    /**
     * Builds the line as woeid, name and timeZone, followed by one bracketed section per holder.
     * Latitude and longitude are not included.
     */
    @Override
    public String toString()
    {
        String woeid = "woeid = " + this.woeid + "; ";
        String name = "name = " + this.name + "; ";
        // This segment ends with ";" and no space, so the next section follows directly, as in
        // "timeZone = X;[placeTypeName]: ...".
        String timeZone = "timeZone = " + this.timeZone + ";";
        String placeType = "[placeTypeName]: name = " + this.placeTypeName.name + ", code = " + this.placeTypeName.code + "; ";
        String country = "[country]: name = " + this.country.name + ", code = " + this.country.code + ", woeid = " + this.country.woeid + ", type = " + this.country.type + "; ";
        String admin1 = "[admin1]: name = " + this.admin1.name + ", code = " + this.admin1.code + ", woeid = " + this.admin1.woeid + ", type = " + this.admin1.type + "; ";
        String admin2 = "[admin2]: name = " + this.admin2.name + ", code = " + this.admin2.code + ", woeid = " + this.admin2.woeid + ", type = " + this.admin2.type + "; ";
        String admin3 = "[admin3]: name = " + this.admin3.name + ", code = " + this.admin3.code + ", woeid = " + this.admin3.woeid + ", type = " + this.admin3.type + "; ";
        String locality1 = "[locality1]: name = " + this.locality1.name + ", woeid = " + this.locality1.woeid + ", type = " + this.locality1.type + "; ";
        String locality2 = "[locality2]: name = " + this.locality2.name + ", woeid = " + this.locality2.woeid + ", type = " + this.locality2.type + "; ";
        return woeid + name + timeZone + placeType + country + admin1 + admin2 + admin3 + locality1 + locality2;
    }
}
