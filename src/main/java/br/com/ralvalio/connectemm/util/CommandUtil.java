package br.com.ralvalio.connectemm.util;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helpers for parsing command parameters.
 */
public class CommandUtil {

    /**
     *   Converte uma lista de pacotes separados por vírgula em um conjunto com os nomes de pacotes corrigidos.
     *
     *   @param tag tag usada no log
     *   @param string pacotes separados por vírgula
     *   @return conjunto de pacotes, ou conjunto vazio se a string for nula ou vazia
     */
    public static Set<String> convertPackagesStringToSet(String tag, String string) {
        if (string == null){
            return Collections.emptySet();
        }
        String trim = string.trim();
        if (trim.isEmpty()){
            return Collections.emptySet();
        }
        // Commas absorb surrounding whitespace, so "a , b,c" gives a, b and c; repeated names
        // collapse in the set.
        String[] packages = trim.split("\\s*,\\s*");
        Set<String> packageSet = new HashSet<String>();
        for (String packageName : packages) {
            // Each name goes through getCorrectPackageName before being stored.
            packageSet.add(ConnectEMMUtil.getCorrectPackageName(packageName));
        }
        Log.i(tag, "convertPackagesStringToSet packages " + packageSet);
        return packageSet;
    }

    /**
     * Busca no mapa o valor booleano da chave informada.
     *
     * @param parameters mapa de parâmetros
     * @param parameter chave a ser buscada
     * @return valor da chave convertido para booleano, ou false se a chave não existir
     */
    public static Boolean getBooleanValuebyKey(Map<String, String> parameters, String parameter){
        // Boolean.valueOf is true only for "true" in any case; any other value, including null,
        // gives false.
        if (parameters.containsKey(parameter)){
            return Boolean.valueOf(parameters.get(parameter));
        }
        return false;
    }

}
