/*
 * Builds a device inventory snapshot (hardware, OS, carrier, storage, battery, user and app data)
 * through a fluent Builder whose setters each return the builder for chaining. build passes the
 * builder to the private constructor, which copies every field and stamps collectedAt with the
 * current time. That stamp records when build ran, not when the data was gathered. Most text
 * setters turn an empty string into null and throw on null. The imei, serialNumber,
 * enrollmentSpecificId and androidId setters instead turn null into an empty string.
 */
package br.com.ralvalio.connectemm.model;

import br.com.ralvalio.connectemm.util.ConnectEMMUtil;

import java.util.List;

public class InventoryModel {
    private boolean adminPermission;
    private double batteryChargePercentage;
    private boolean batteryCharging;
    private String clientVersion;
    private String collectedAt;
    private String commandUuid;
    private String connectType;
    private String currentCarrierNetwork;
    private Long diskSpaceAvailableInBytes;
    private Long diskSpaceTotalInBytes;
    private String emailAddress;
    private String firstName;
    private String iccid;
    private DeviceIdentification identification;
    private String imei;
    /**
     * Holds the same list object that was given to the builder.
     */
    private List<InstalledApplicationDTO> unmanagedApps;
    private String lastName;
    private boolean locatorServiceEnable;
    private String manufacturer;
    private String model;
    private String buildVersion;
    private String osVersion;
    private String platformVersion;
    private String prettyModel;
    private boolean roaming;
    private Long sdCardSpaceAvailableInBytes;
    private Long sdCardSpaceTotalInBytes;
    private String serialNumber;
    private String subscriberCarrierNetwork;
    private String phoneNumber;
    private String enrollmentSpecificId;
    private String androidId;

    /**
     * Reachable only through Builder.build. Fields never set on the builder keep Java defaults:
     * null for strings, lists and Long values, false for booleans, and 0.0 for the battery
     * percentage.
     */
    private InventoryModel(Builder builder) {
        adminPermission = builder.adminPermission;
        batteryChargePercentage = builder.batteryChargePercentage;
        batteryCharging = builder.batteryCharging;
        clientVersion = builder.clientVersion;
        // The only value not taken from the builder, so two models built from one builder at
        // different moments differ here.
        collectedAt = ConnectEMMUtil.getTimeNow();
        commandUuid = builder.commandUuid;
        connectType = builder.connectType;
        currentCarrierNetwork = builder.currentCarrierNetwork;
        diskSpaceAvailableInBytes = builder.diskSpaceAvailableInBytes;
        diskSpaceTotalInBytes = builder.diskSpaceTotalInBytes;
        emailAddress = builder.emailAddress;
        firstName = builder.firstName;
        iccid = builder.iccid;
        identification = builder.identification;
        imei = builder.imei;
        unmanagedApps = builder.unmanagedApps;
        lastName = builder.lastName;
        locatorServiceEnable = builder.locatorServiceEnable;
        manufacturer = builder.manufacturer;
        model = builder.model;
        buildVersion = builder.buildVersion;
        osVersion = builder.osVersion;
        platformVersion = builder.platformVersion;
        prettyModel = builder.prettyModel;
        roaming = builder.roaming;
        sdCardSpaceAvailableInBytes = builder.sdCardSpaceAvailableInBytes;
        sdCardSpaceTotalInBytes = builder.sdCardSpaceTotalInBytes;
        serialNumber = builder.serialNumber;
        subscriberCarrierNetwork = builder.subscriberCarrierNetwork;
        phoneNumber = builder.phoneNumber;
        enrollmentSpecificId = builder.enrollmentSpecificId;
        androidId = builder.androidId;
    }

    /**
     * build does not reset the builder, so values set for one model carry over into the next build
     * call on the same builder.
     */
    public static class Builder {
        private boolean adminPermission;
        /**
         * Defaults to 0.0 when never set, which looks the same as a real reading of zero.
         */
        private double batteryChargePercentage;
        private boolean batteryCharging;
        private String clientVersion;
        private String commandUuid;
        private String connectType;
        private String currentCarrierNetwork;
        private Long diskSpaceAvailableInBytes;
        private Long diskSpaceTotalInBytes;
        private String emailAddress;
        private String firstName;
        private String iccid;
        private DeviceIdentification identification;
        private String imei;
        private List<InstalledApplicationDTO> unmanagedApps;
        private String lastName;
        private boolean locatorServiceEnable;
        private String manufacturer;
        private String model;
        private String buildVersion;
        private String osVersion;
        private String platformVersion;
        private String prettyModel;
        private boolean roaming;
        private Long sdCardSpaceAvailableInBytes;
        private Long sdCardSpaceTotalInBytes;
        private String serialNumber;
        private String subscriberCarrierNetwork;
        private String phoneNumber;
        private String enrollmentSpecificId;
        private String androidId;

        public Builder() {
        }

        public Builder firstName(String firstName) {
            // An empty string becomes null. A null argument throws NullPointerException from
            // isEmpty, so callers must pass a non-null string. Every setter below written with the
            // same isEmpty test follows this rule and has the same null behaviour.
            this.firstName = (firstName.isEmpty()) ? null : firstName;
            return this;
        }

        public Builder lastName(String lastName) {
            this.lastName = (lastName.isEmpty()) ? null : lastName;
            return this;
        }

        public Builder emailAddress(String emailAddress) {
            this.emailAddress = (emailAddress.isEmpty()) ? null : emailAddress;
            return this;
        }

        public Builder buildVersion(String buildVersion) {
            this.buildVersion = (buildVersion.isEmpty()) ? null : buildVersion;
            return this;
        }

        public Builder osVersion(String osVersion) {
            this.osVersion = (osVersion.isEmpty()) ? null : osVersion;
            return this;
        }

        public Builder platformVersion(String platformVersion) {
            this.platformVersion = (platformVersion.isEmpty()) ? null : platformVersion;
            return this;
        }

        public Builder clientVersion(String clientVersion) {
            this.clientVersion = (clientVersion.isEmpty()) ? null : clientVersion;
            return this;
        }

        /**
         * Stored with no range check, so any double passes through unchanged.
         */
        public Builder batteryChargePercentage(double batteryChargePercentage) {
            this.batteryChargePercentage = batteryChargePercentage;
            return this;
        }

        public Builder batteryCharging(boolean batteryCharging) {
            this.batteryCharging = batteryCharging;
            return this;
        }

        /**
         * Boxed Long, so null is accepted and kept, which keeps an unknown size distinct from
         * zero.
         */
        public Builder diskSpaceAvailableInBytes(Long diskSpaceAvailableInBytes) {
            this.diskSpaceAvailableInBytes = diskSpaceAvailableInBytes;
            return this;
        }

        public Builder diskSpaceTotalInBytes(Long diskSpaceTotalInBytes) {
            this.diskSpaceTotalInBytes = diskSpaceTotalInBytes;
            return this;
        }

        /**
         * Stores the given object itself, so later changes to it show up in models built
         * afterwards and in those already built.
         */
        public Builder identification(DeviceIdentification identification) {
            this.identification = identification;
            return this;
        }

        public Builder imei(String imei) {
            // Null becomes "" and any other value, including "", is kept. The field therefore
            // holds "" rather than null once this setter has run; for example, imei(null) stores
            // "".
            this.imei = imei == null ? "" : (imei.isEmpty()) ? "" : imei;
            return this;
        }

        public Builder adminPermission(boolean adminPermission) {
            this.adminPermission = adminPermission;
            return this;
        }

        public Builder serialNumber(String serialNumber) {
            // Same null-to-empty-string rule as imei, so a missing serial number ends up as ""
            // rather than null.
            this.serialNumber = serialNumber == null ? "" : (serialNumber.isEmpty()) ? "" : serialNumber;
            return this;
        }

        public Builder model(String model) {
            this.model = (model.isEmpty()) ? null : model;
            return this;
        }

        public Builder commandUuid(String commandUuid) {
            // Empty becomes null, and a model built without calling this setter also has a null
            // commandUuid.
            this.commandUuid = (commandUuid.isEmpty()) ? null : commandUuid;
            return this;
        }

        public Builder roaming(boolean roaming) {
            this.roaming = roaming;
            return this;
        }

        public Builder locatorServiceEnable(boolean locatorServiceEnable) {
            this.locatorServiceEnable = locatorServiceEnable;
            return this;
        }

        public Builder prettyModel(String prettyModel) {
            this.prettyModel = (prettyModel.isEmpty()) ? null : prettyModel;
            return this;
        }

        public Builder currentCarrierNetwork(String currentCarrierNetwork) {
            this.currentCarrierNetwork = (currentCarrierNetwork.isEmpty()) ? null : currentCarrierNetwork;
            return this;
        }

        public Builder manufacturer(String manufacturer) {
            this.manufacturer = (manufacturer.isEmpty()) ? null : manufacturer;
            return this;
        }

        public Builder iccid(String iccid) {
            this.iccid = (iccid.isEmpty()) ? null : iccid;
            return this;
        }

        public Builder subscriberCarrierNetwork(String subscriberCarrierNetwork) {
            this.subscriberCarrierNetwork = (subscriberCarrierNetwork.isEmpty()) ? null : subscriberCarrierNetwork;
            return this;
        }

        public Builder connectType(String connectType) {
            this.connectType = (connectType.isEmpty()) ? null : connectType;
            return this;
        }

        public Builder sdCardSpaceTotalInBytes(Long sdCardSpaceTotalInBytes) {
            this.sdCardSpaceTotalInBytes = sdCardSpaceTotalInBytes;
            return this;
        }

        public Builder sdCardSpaceAvailableInBytes(Long sdCardSpaceAvailableInBytes) {
            this.sdCardSpaceAvailableInBytes = sdCardSpaceAvailableInBytes;
            return this;
        }

        /**
         * The list is kept by reference, not copied, so later changes to it appear in the built
         * model; null is allowed.
         */
        public Builder unmanagedApps(List<InstalledApplicationDTO> unmanagedApps) {
            this.unmanagedApps = unmanagedApps;
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            // Follows the empty-to-null rule, so a null argument throws here, unlike imei or
            // androidId.
            this.phoneNumber = (phoneNumber.isEmpty()) ? null : phoneNumber;
            return this;
        }

        public Builder enrollmentSpecificId(String enrollmentSpecificId) {
            // Null becomes "", matching imei and serialNumber.
            this.enrollmentSpecificId = enrollmentSpecificId == null ? "" : (enrollmentSpecificId.isEmpty()) ? "" : enrollmentSpecificId;
            return this;
        }

        public Builder androidId(String androidId) {
            // Same null-to-empty-string rule as enrollmentSpecificId.
            this.androidId = androidId == null ? "" : (androidId.isEmpty()) ? "" : androidId;
            return this;
        }

        /**
         * Each call creates a new model, which takes a fresh collectedAt timestamp.
         */
        public InventoryModel build() {
            return new InventoryModel(this);
        }
    }
}
