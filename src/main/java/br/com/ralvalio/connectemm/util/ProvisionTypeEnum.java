package br.com.ralvalio.connectemm.util;

/**
 * How the device was provisioned; stored by name.
 */
public enum ProvisionTypeEnum {
    ZERO_TOUCH, AFW, WORK_PROFILE
}
