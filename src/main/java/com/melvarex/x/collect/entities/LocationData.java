/*
 * Holds one merchant or POI location result: its administrative levels, coordinates, category and
 * industry codes, response code and the request JSON. The sqlite annotations map it to table "DL"
 * and tie it to a "GC" row through foreign_config_id. An object starts empty and is filled through
 * setters, copied shallowly by the copy constructor, or sent across processes with writeToParcel
 * and rebuilt through CREATOR. The writer and the parcel constructor must keep one shared field
 * order. nearPois nests further LocationData objects, and setForeign_config_id walks that tree so
 * every node carries the same config id.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.melvarex.sqlite.ForeignKey;
import com.melvarex.sqlite.Id;
import com.melvarex.sqlite.Ignore;
import com.melvarex.sqlite.Table;

import java.util.List;

/**
 * 商户定位解析模型
 */
@Table(name = "DL")
@Keep
public class LocationData implements Parcelable, Cloneable {
    /**
     * Auto-increment key, 0 until set. The copy constructor and the parcel both carry it over, so
     * a copy keeps the same id.
     */
    @Id(autoIncrement = true)
    private long _id;
    /** 生成的数据所用的配置，外键，Config对象的主键 */
    @ForeignKey(table = "GC")
    private long foreign_config_id;
    /** 用户oid */
    private String oid;
    /** oid的类别 */
    private String oidType;
    /** 发生时间 */
    private long timestamp;
    /** 地市名称 */
    private String city;
    /** 城市编码 */
    private String cityCode;
    /** 具体城市所属的市级区域id */
    private String cityRegionId;
    /** 区县名称 */
    private String region;
    /** 区级的编码 */
    private String regionId;
    /** 街道级别名称 */
    private String street;
    /** 街道唯一编码 */
    private String streetId;
    /** 区域名称 */
    private String zone;
    /** 区域编码 */
    private String zoneCode;
    /** 行政区域名称 */
    private String area;
    /** 行政区域编码 */
    private String areaCode;
    /** 楼宇或小区名称 */
    private String building;
    /** 楼宇或小区编码 */
    private String buildingCode;
    /** 楼层数 */
    private int floor;
    /** 定位方式 */
    private int locationMethod = 0;
    /** 子定位方式 */
    private int subLocationMethod;
    /** 经纬度坐标系类型 */
    private String coordinateSystem;
    /** 采集的扩展字段 */
    private String collectExt;
    /** 上层透传信息 */
    private String passThrough;
    /** 商户/商选区名称 */
    private String name;
    /** 商户/商选区编码 */
    private String cpCode;
    /** POI编码 */
    private String poiCode;
    /** 商户/商选区类型编码 */
    private String cpTypeCode;
    /** 商户/商选区类型名称 */
    private String cpTypeName;
    /** 行业名称 */
    private String industry;
    /** 行业编码 */
    private String industryCode;
    /** 品牌，可能为空 */
    private String brand;
    /** 定位经度 */
    private double longitude;
    /** 定位纬度 */
    private double latitude;
    /** 商户/商选区Tag */
    private String tag;
    /** 行政区域类型 */
    private String areaCategory;
    /** 行政区域类型编码 */
    private String areaCategoryCode;
    /** 行政区域属性描述 */
    private String areaAttribute;
    /** poi类型 */
    private String poiCategory;
    /** poi类型编码 */
    private String poiCategoryCode;
    /** poi属性描述 */
    private String poiAttribute;
    /** 最终请求响应码 */
    private int retCode;
    /** 最终请求状态描述 */
    private String msg;
    /** 定位精确指数 */
    private double confidence;
    /** 室内定位精确指数 */
    private double indoorConfidence;
    @Ignore
    private String rs;
    /** 是否附近 */
    private int isNear;
    /** 附近热点 */
    @Ignore
    private List<LocationData> nearPois;
    /** 楼层名称 */
    private String floorName;
    /** 具体地址信息*/
    private String address;
    /** 请求参数 **/
    private String jsonString;
    /** 扩展字段 */
    private String ext;
    /** 用户请求的类型 */
    private int callType = 0;
    /** 室内定位-定位精度 */
    private double accuracy;
    /** 室内定位-POI ID */
    private String poiId;
    /** 室内定位-logo */
    private String logo;
    /** 室内定位-POI Type */
    private String type;
    /** 室内定位-扩展信息 */
    @Ignore
    private List<ServiceItem> services;
    //源数据定位结果
    private int resultSource;
    /**
     * Written and read as the second-to-last parcel value, just before jsonString. Like the other
     * strings, a null here comes back as null.
     */
    private String locationTrace;

    /**
     * Numbers start at 0 (locationMethod and callType are set to 0 explicitly) and strings and
     * lists start at null.
     */
    public LocationData() {
    }

    /**
     * Shallow copy of every field, including _id and jsonString. The copy shares the nearPois and
     * services lists with other. Changing their contents, or calling setForeign_config_id on
     * either object, is seen by both.
     */
    public LocationData(LocationData other) {
        // Any new field has to be added here, in writeToParcel and in the parcel constructor
        // alike. Otherwise copies or parcels silently drop its value and leave it at its default.
        this._id = other._id;
        // Assigned directly instead of through setForeign_config_id, so nothing is pushed into the
        // shared nearPois here.
        this.foreign_config_id = other.foreign_config_id;
        this.oid = other.oid;
        this.oidType = other.oidType;
        this.timestamp = other.timestamp;
        this.city = other.city;
        this.cityCode = other.cityCode;
        this.cityRegionId = other.cityRegionId;
        this.region = other.region;
        this.regionId = other.regionId;
        this.street = other.street;
        this.streetId = other.streetId;
        this.zone = other.zone;
        this.zoneCode = other.zoneCode;
        this.area = other.area;
        this.areaCode = other.areaCode;
        this.building = other.building;
        this.buildingCode = other.buildingCode;
        this.floor = other.floor;
        this.locationMethod = other.locationMethod;
        this.subLocationMethod = other.subLocationMethod;
        this.coordinateSystem = other.coordinateSystem;
        this.collectExt = other.collectExt;
        this.passThrough = other.passThrough;
        this.name = other.name;
        this.cpCode = other.cpCode;
        this.poiCode = other.poiCode;
        this.cpTypeCode = other.cpTypeCode;
        this.cpTypeName = other.cpTypeName;
        this.industry = other.industry;
        this.industryCode = other.industryCode;
        this.brand = other.brand;
        // Primitive doubles are copied by value, so later coordinate changes on either object stay
        // separate, unlike the shared lists.
        this.longitude = other.longitude;
        this.latitude = other.latitude;
        this.tag = other.tag;
        this.areaCategory = other.areaCategory;
        this.areaCategoryCode = other.areaCategoryCode;
        this.areaAttribute = other.areaAttribute;
        this.poiCategory = other.poiCategory;
        this.poiCategoryCode = other.poiCategoryCode;
        this.poiAttribute = other.poiAttribute;
        this.retCode = other.retCode;
        this.msg = other.msg;
        this.confidence = other.confidence;
        this.indoorConfidence = other.indoorConfidence;
        this.rs = other.rs;
        this.isNear = other.isNear;
        this.floorName = other.floorName;
        this.address = other.address;
        this.ext = other.ext;
        // Same list object as in other, not a new list.
        this.nearPois = other.nearPois;
        this.callType = other.callType;
        this.accuracy = other.accuracy;
        this.poiId = other.poiId;
        this.logo = other.logo;
        this.type = other.type;
        this.services = other.services;
        this.resultSource = other.resultSource;
        this.locationTrace = other.locationTrace;
        this.jsonString = other.jsonString;
    }

    /**
     * Reads must follow writeToParcel field by field, in the same order and with the same types. A
     * single mismatch shifts every later value. resultSource comes before services here and in the
     * writer, which differs from the field declaration order. jsonString is read last.
     */
    protected LocationData(Parcel in) {
        // The two long keys come first in both reader and writer. foreign_config_id is read as a
        // plain field, so each nested near POI keeps the id it was written with.
        _id = in.readLong();
        foreign_config_id = in.readLong();
        // readString returns null for a string written as null, so unset text fields survive the
        // round trip as null, not as empty strings.
        oid = in.readString();
        oidType = in.readString();
        timestamp = in.readLong();
        city = in.readString();
        cityCode = in.readString();
        cityRegionId = in.readString();
        region = in.readString();
        regionId = in.readString();
        street = in.readString();
        streetId = in.readString();
        zone = in.readString();
        zoneCode = in.readString();
        area = in.readString();
        areaCode = in.readString();
        building = in.readString();
        buildingCode = in.readString();
        // floor, locationMethod and subLocationMethod are three ints in a row. Swapping two of
        // them here would not throw; it would just put each value into the wrong field.
        floor = in.readInt();
        locationMethod = in.readInt();
        subLocationMethod = in.readInt();
        coordinateSystem = in.readString();
        collectExt = in.readString();
        passThrough = in.readString();
        name = in.readString();
        cpCode = in.readString();
        poiCode = in.readString();
        cpTypeCode = in.readString();
        cpTypeName = in.readString();
        industry = in.readString();
        industryCode = in.readString();
        brand = in.readString();
        // longitude then latitude, both doubles. Reversing the order here or in the writer
        // exchanges the coordinates with no error at all.
        longitude = in.readDouble();
        latitude = in.readDouble();
        tag = in.readString();
        areaCategory = in.readString();
        areaCategoryCode = in.readString();
        areaAttribute = in.readString();
        poiCategory = in.readString();
        poiCategoryCode = in.readString();
        poiAttribute = in.readString();
        retCode = in.readInt();
        msg = in.readString();
        // confidence and indoorConfidence are another pair of adjacent doubles, so their order
        // matters in the same silent way.
        confidence = in.readDouble();
        indoorConfidence = in.readDouble();
        rs = in.readString();
        isNear = in.readInt();
        floorName = in.readString();
        address = in.readString();
        ext = in.readString();
        // Recurses through CREATOR, so each near POI brings its own nearPois and services. The
        // result is null when the writer passed a null list.
        nearPois = in.createTypedArrayList(CREATOR);
        // callType follows the nested list directly. If a nested item reads more or fewer values
        // than it wrote, callType and every later field are misaligned.
        callType = in.readInt();
        // accuracy is a double between the int callType and the strings poiId, logo and type. Type
        // changes here must be mirrored in the writer.
        accuracy = in.readDouble();
        poiId = in.readString();
        logo = in.readString();
        type = in.readString();
        resultSource = in.readInt();
        // Read after resultSource to match the writer.
        services = in.createTypedArrayList(ServiceItem.CREATOR);
        locationTrace = in.readString();
        jsonString = in.readString();
    }

    /**
     * Parcelable needs this public static field named CREATOR. The parcel constructor also uses it
     * to read nested nearPois.
     */
    public static final Creator<LocationData> CREATOR = new Creator<LocationData>() {
        @Override
        public LocationData createFromParcel(Parcel in) {
            // Each call builds a fresh object from the parcel's current read position. Nothing is
            // cached between calls.
            return new LocationData(in);
        }

        @Override
        public LocationData[] newArray(int size) {
            // The array elements start as null; this method creates no LocationData objects.
            return new LocationData[size];
        }
    };

    public long get_id() {
        return _id;
    }

    /**
     * Changes only this object; the children in nearPois keep their own _id values.
     */
    public void set_id(long _id) {
        this._id = _id;
    }

    public long getForeign_config_id() {
        return foreign_config_id;
    }

    /**
     * Pushes the same config id into every near POI. Each child's setter passes it on to its own
     * nearPois, so the whole tree gets it. A null or empty list ends the recursion. The list must
     * not hold this object or an ancestor, or the calls never end. services are not touched.
     */
    public void setForeign_config_id(long foreign_config_id) {
        // Set before the loop, so this node already holds the new id if a child call throws part
        // way through.
        this.foreign_config_id = foreign_config_id;
        if (null != nearPois && !nearPois.isEmpty()) {
            // Index loop over the live list. A null element makes get(i).setForeign_config_id
            // throw NullPointerException, and earlier siblings keep the new id.
            for (int i = 0; i < nearPois.size(); i++) {
                // Example: a root with two near POIs, the first of which has one near POI of its
                // own. One call here sets the id on four objects.
                nearPois.get(i).setForeign_config_id(foreign_config_id);
            }
        }
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOidType() {
        return oidType;
    }

    public void setOidType(String oidType) {
        this.oidType = oidType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityRegionId() {
        return cityRegionId;
    }

    public void setCityRegionId(String cityRegionId) {
        this.cityRegionId = cityRegionId;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getLocationMethod() {
        return locationMethod;
    }

    /**
     * Any int is stored as given with no range check. The value 0 comes from the field initializer
     * when this is never called.
     */
    public void setLocationMethod(int locationMethod) {
        this.locationMethod = locationMethod;
    }

    public int getSubLocationMethod() {
        return subLocationMethod;
    }

    public void setSubLocationMethod(int subLocationMethod) {
        this.subLocationMethod = subLocationMethod;
    }

    public String getCoordinateSystem() {
        return coordinateSystem;
    }

    public void setCoordinateSystem(String coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
    }

    public String getCollectExt() {
        return collectExt;
    }

    public void setCollectExt(String collectExt) {
        this.collectExt = collectExt;
    }

    public String getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(String passThrough) {
        this.passThrough = passThrough;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCpCode() {
        return cpCode;
    }

    public void setCpCode(String cpCode) {
        this.cpCode = cpCode;
    }

    public String getPoiCode() {
        return poiCode;
    }

    public void setPoiCode(String poiCode) {
        this.poiCode = poiCode;
    }

    public String getCpTypeCode() {
        return cpTypeCode;
    }

    public void setCpTypeCode(String cpTypeCode) {
        this.cpTypeCode = cpTypeCode;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getIndustryCode() {
        return industryCode;
    }

    public void setIndustryCode(String industryCode) {
        this.industryCode = industryCode;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAreaCategory() {
        return areaCategory;
    }

    public void setAreaCategory(String areaCategory) {
        this.areaCategory = areaCategory;
    }

    public String getAreaCategoryCode() {
        return areaCategoryCode;
    }

    public void setAreaCategoryCode(String areaCategoryCode) {
        this.areaCategoryCode = areaCategoryCode;
    }

    public String getAreaAttribute() {
        return areaAttribute;
    }

    public void setAreaAttribute(String areaAttribute) {
        this.areaAttribute = areaAttribute;
    }

    public String getPoiCategory() {
        return poiCategory;
    }

    public void setPoiCategory(String poiCategory) {
        this.poiCategory = poiCategory;
    }

    public String getPoiCategoryCode() {
        return poiCategoryCode;
    }

    public void setPoiCategoryCode(String poiCategoryCode) {
        this.poiCategoryCode = poiCategoryCode;
    }

    public String getPoiAttribute() {
        return poiAttribute;
    }

    public void setPoiAttribute(String poiAttribute) {
        this.poiAttribute = poiAttribute;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * A primitive int that is 0 when never set, which cannot be told apart from a stored 0.
     */
    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRs() {
        return rs;
    }

    public void setRs(String rs) {
        this.rs = rs;
    }

    /**
     * Returns the live list, not a copy, so adding or removing items through it changes this
     * object. It may be null.
     */
    public List<LocationData> getNearPois() {
        return nearPois;
    }

    /**
     * Stores the list as given, and the children keep their own foreign_config_id. Call
     * setForeign_config_id after this if they must match.
     */
    public void setNearPois(List<LocationData> nearPois) {
        // No null check: a null is stored, then skipped by setForeign_config_id and written to the
        // parcel as a null list.
        this.nearPois = nearPois;
    }

    public int getIsNear() {
        return isNear;
    }

    public void setIsNear(int isNear) {
        this.isNear = isNear;
    }

    public double getConfidence() {
        return confidence;
    }

    /**
     * A primitive double argument picks this overload. A Double argument picks
     * setConfidence(Double) below, which unboxes.
     */
    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }

    public String getStreetId() {
        return streetId;
    }

    public void setStreetId(String streetId) {
        this.streetId = streetId;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getBuildingCode() {
        return buildingCode;
    }

    public void setBuildingCode(String buildingCode) {
        this.buildingCode = buildingCode;
    }

    /**
     * Overload of setFloor(int). A null Integer throws NullPointerException on unboxing. The same
     * holds for the Double setters below.
     */
    public void setFloor(Integer floor) {
        this.floor = floor;
    }

    public String getCpTypeName() {
        return cpTypeName;
    }

    public void setCpTypeName(String cpTypeName) {
        this.cpTypeName = cpTypeName;
    }

    /**
     * Boxes the primitive field, so the result is never null and is 0.0 when unset.
     */
    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        // Unboxing fails before the store, so after a NullPointerException the field still holds
        // its previous value.
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setConfidence(Double confidence) {
        this.confidence = confidence;
    }

    /**
     * Boxes the primitive field like getLongitude, so 0.0 is returned when indoorConfidence was
     * never set.
     */
    public Double getIndoorConfidence() {
        return indoorConfidence;
    }

    public void setIndoorConfidence(Double indoorConfidence) {
        this.indoorConfidence = indoorConfidence;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns 0 when unset because of the field initializer, the same as an explicit
     * setCallType(0).
     */
    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    /**
     * Returns a primitive double, unlike the Double getters for coordinates and confidence.
     */
    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Live list that may be null. setForeign_config_id does not walk it, so its items get no
     * config id from here.
     */
    public List<ServiceItem> getServices() {
        return services;
    }

    public void setServices(List<ServiceItem> services) {
        // Stored by reference, so later changes to the caller's list show up here and in any copy
        // made from this object.
        this.services = services;
    }

    public int getResultSource() {
        return resultSource;
    }

    public void setResultSource(int resultSource) {
        this.resultSource = resultSource;
    }

    public String getLocationTrace() {
        return locationTrace;
    }

    public void setLocationTrace(String locationTrace) {
        this.locationTrace = locationTrace;
    }

    /**
     * Also the whole result of toString.
     */
    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    /**
     * No file descriptors are written, so no content flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is passed to none of the writes. Each write below has a matching read
        // at the same position in the parcel constructor.
        dest.writeLong(_id);
        dest.writeLong(foreign_config_id);
        dest.writeString(oid);
        dest.writeString(oidType);
        dest.writeLong(timestamp);
        dest.writeString(city);
        dest.writeString(cityCode);
        dest.writeString(cityRegionId);
        dest.writeString(region);
        dest.writeString(regionId);
        dest.writeString(street);
        dest.writeString(streetId);
        dest.writeString(zone);
        dest.writeString(zoneCode);
        dest.writeString(area);
        dest.writeString(areaCode);
        dest.writeString(building);
        dest.writeString(buildingCode);
        // Three ints in a row, matching the reader's floor, locationMethod and subLocationMethod
        // order.
        dest.writeInt(floor);
        dest.writeInt(locationMethod);
        dest.writeInt(subLocationMethod);
        dest.writeString(coordinateSystem);
        dest.writeString(collectExt);
        dest.writeString(passThrough);
        dest.writeString(name);
        dest.writeString(cpCode);
        dest.writeString(poiCode);
        dest.writeString(cpTypeCode);
        dest.writeString(cpTypeName);
        dest.writeString(industry);
        dest.writeString(industryCode);
        dest.writeString(brand);
        // Coordinates go out as raw doubles, longitude first, with no coordinate system
        // conversion; coordinateSystem travels as its own string.
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(tag);
        dest.writeString(areaCategory);
        dest.writeString(areaCategoryCode);
        dest.writeString(areaAttribute);
        dest.writeString(poiCategory);
        dest.writeString(poiCategoryCode);
        dest.writeString(poiAttribute);
        dest.writeInt(retCode);
        dest.writeString(msg);
        dest.writeDouble(confidence);
        dest.writeDouble(indoorConfidence);
        dest.writeString(rs);
        // isNear goes out as an int between rs and floorName.
        dest.writeInt(isNear);
        dest.writeString(floorName);
        dest.writeString(address);
        dest.writeString(ext);
        // always written (null is marked) so the reader stays aligned
        dest.writeTypedList(nearPois);
        // callType goes out after the nested list, so any nested near POI with a mismatched reader
        // shifts this and every later value.
        dest.writeInt(callType);
        dest.writeDouble(accuracy);
        dest.writeString(poiId);
        dest.writeString(logo);
        dest.writeString(type);
        dest.writeInt(resultSource);
        // A null services list is also marked, so the reader gets null back.
        dest.writeTypedList(services);
        // locationTrace and jsonString close the parcel. A new field appended after them must also
        // be read after jsonString.
        dest.writeString(locationTrace);
        dest.writeString(jsonString);
    }

    /**
     * Returns only the stored request JSON. It says nothing about the other fields and is null
     * when jsonString was never set.
     */
    @Override
    public String toString() {
        // Goes through the getter, so a subclass that overrides getJsonString also changes what
        // toString returns.
        return getJsonString();
    }
}
