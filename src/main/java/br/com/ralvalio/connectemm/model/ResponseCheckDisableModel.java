package br.com.ralvalio.connectemm.model;

/**
 * Reply of the backend's check for a disabled instance; no field of it is read.
 */
public class ResponseCheckDisableModel {
}
