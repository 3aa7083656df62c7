package br.com.ralvalio.connectemm;

import android.app.admin.DevicePolicyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.util.UUID;

/**
 * The part of the device that Robolectric's DevicePolicyManager leaves out: the enrollment-specific
 * id is "" until the device owner sets an organization id, then an id derived from it.
 */
@Implements(DevicePolicyManager.class)
public class EnrollmentIdShadow extends ShadowDevicePolicyManager {

    private String organizationId;

    @Implementation
    protected void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    @Implementation
    protected String getEnrollmentSpecificId() {
        return organizationId == null ? "" : UUID.nameUUIDFromBytes(organizationId.getBytes()).toString();
    }
}
