/*
 * Holds one point of interest as strings, filled through setters. RadarView reads it to draw the
 * POI's icon and label and to fill the direction dialog. rank starts at 0 until it is set.
 */
package kr.or.dordevik.wmr.activity;

class PoiData {

    final Overlay mapOverlay;

    int rank;
    String name;
    String tel;
    /**
     * sido, gungu and address are joined with single spaces into the address line of the direction
     * dialog.
     */
    String sido;
    /**
     * RadarView compares this with "지점" to choose between its two icon pairs.
     */
    String type;
    /**
     * Latitude and longitude are kept as text and parsed with Double.valueOf when the POI is
     * tapped, so both must hold decimal numbers or the parse throws NumberFormatException.
     */
    String longitude;
    String teamName;
    String seq;
    String address;
    String gungu;
    String latitude;

    PoiData( Overlay overlay) {
        this.mapOverlay=overlay;
        this.rank=0;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setGungu(String gungu) {
        this.gungu = gungu;
    }

    public String getGungu() {
        return this.gungu;
    }

    public void setSido(String sido) {
        this.sido = sido;
    }

    public String getSido() {
        return this.sido;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return this.tel;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public void setLatitude(String lat) {
        this.latitude = lat;
    }

    public void setLongitude(String lon) {
        this.longitude = lon;
    }
}
