/*
 * Gives the app one shared set of six executors, each kept for a single kind of work. getInstance
 * lazily creates the single instance under synchronization. The default constructor uses
 * one-thread pools for commands and gps, so their tasks run one at a time in the order they were
 * submitted. downloads, others and install get four-thread pools, and mainThread posts tasks to
 * the UI thread. The public constructor takes any six executors, which are stored as given.
 */
package br.com.ralvalio.connectemm.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kotlin.jvm.JvmStatic;

/**
 * Conjunto de executores separados por finalidade (comandos, downloads, thread principal, outros,
 * instalação e gps) usados pela aplicação.
 */
public class AppExecutors {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AppExecutors instance;
    private final Executor commands;
    private final Executor downloads;
    private final Executor mainThread;
    private final Executor others;
    private final Executor install;
    private final Executor gps;

    public AppExecutors(Executor commands,
                            Executor downloads,
                            Executor mainThread,
                            Executor others,
                            Executor install,
                            Executor gps){
        this.commands = commands;
        this.downloads = downloads;
        this.mainThread = mainThread;
        this.others = others;
        this.install = install;
        this.gps = gps;
    }

    /**
     * Construção dos executores padrão usados pela instância única da classe.
     */
    private AppExecutors(){
        // The argument order matches the public constructor: commands, downloads, mainThread,
        // others, install, gps.
        this(Executors.newFixedThreadPool(1),
                Executors.newFixedThreadPool(4),
                new MainThreadExecutor(),
                Executors.newFixedThreadPool(4),
                Executors.newFixedThreadPool(4),
                Executors.newFixedThreadPool(1));
    }

    public Executor gps() {
        return this.gps;
    }

    public Executor downloads() {
        return this.downloads;
    }

    public Executor mainThread() {
        return this.mainThread;
    }

    public Executor others() {
        return this.others;
    }

    public Executor install() {
        return this.install;
    }

    public Executor commands() {
        return this.commands;
    }

    @JvmStatic
    public static synchronized AppExecutors getInstance(){

        // Because getInstance is synchronized, concurrent first calls cannot build two instances.
        if (instance==null){
            instance = new AppExecutors();
        }
        return instance;
    }

    /**
     * Executor que posta as tarefas na thread principal da aplicação.
     */
    private static class MainThreadExecutor implements Executor {
        /**
         * The Handler is bound to the main looper, so post queues the runnable for the UI thread
         * and execute returns without waiting.
         */
        private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        @Override
        public void execute(Runnable r){
            mainThreadHandler.post(r);
        }
    }
}
