package br.com.ralvalio.connectemm;

import androidx.annotation.Keep;

@SuppressWarnings("unused")
@Keep
public class DataBindingTriggerClass {
}
