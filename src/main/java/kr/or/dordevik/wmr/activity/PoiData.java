package kr.or.dordevik.wmr.activity;

class PoiData {

    final Overlay mapOverlay;

    int rank;
    String name;
    String code;
    String category;
    String type;
    String longitude;
    String fax;
    String phone;
    String address;
    String distance;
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

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistance() {
        return this.distance;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getCode() {
        return this.code;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public void setCode(String code) {
        this.code = code;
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
