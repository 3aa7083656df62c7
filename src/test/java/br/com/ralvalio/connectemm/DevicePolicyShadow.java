package br.com.ralvalio.connectemm;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.util.UUID;

/**
 * What Robolectric's DevicePolicyManager does otherwise than Android: the enrollment-specific id
 * is "" until the device owner sets an organization id, then an id derived from it; null
 * application restrictions clear them; CA certificates are kept, which Robolectric leaves to the
 * system service.
 */
@Implements(DevicePolicyManager.class)
public class DevicePolicyShadow extends ShadowDevicePolicyManager {

    private String organizationId;
    private final java.util.List<byte[]> caCertificates = new java.util.ArrayList<>();

    @Implementation
    protected void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    @Override
    @Implementation
    protected void setApplicationRestrictions(ComponentName admin, String packageName, Bundle restrictions) {
        super.setApplicationRestrictions(admin, packageName, restrictions == null ? new Bundle() : restrictions);
    }

    @Implementation
    protected String getEnrollmentSpecificId() {
        return organizationId == null ? "" : UUID.nameUUIDFromBytes(organizationId.getBytes()).toString();
    }

    @Implementation
    protected boolean installCaCert(ComponentName admin, byte[] certificate) {
        uninstallCaCert(admin, certificate);
        return caCertificates.add(certificate);
    }

    @Implementation
    protected void uninstallCaCert(ComponentName admin, byte[] certificate) {
        caCertificates.removeIf(installed -> java.util.Arrays.equals(installed, certificate));
    }

    @Implementation
    protected boolean hasCaCertInstalled(ComponentName admin, byte[] certificate) {
        return caCertificates.stream().anyMatch(installed -> java.util.Arrays.equals(installed, certificate));
    }
}
