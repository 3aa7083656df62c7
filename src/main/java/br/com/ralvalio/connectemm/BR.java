package br.com.ralvalio.connectemm;

public class BR {
  /**
   * Data binding field ids; id 0, _all, means every bound field changed.
   */
  public static final int _all = 0;

  public static final int bluetoothDevice = 1;

  public static final int bluetoothManagerViewModel = 2;
}
