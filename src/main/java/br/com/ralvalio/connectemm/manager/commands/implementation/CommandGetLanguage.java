package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.business.implementation.CurrentLanguageModelBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.CurrentLanguageModelRequestImpl;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;

import java.util.Locale;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Reports the device language, as a language tag such as pt-BR.
 */
public class CommandGetLanguage extends CommandBase {

    private static final String TAG = "#EMM CmdGetLanguage";

    @Override
    protected void internalRun(Context context) {
        new CurrentLanguageModelBusinessImpl(context, new CurrentLanguageModelRequestImpl(context))
                .sendCurrentLanguage(Locale.getDefault().toLanguageTag())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Void unused) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "sendCurrentLanguage: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
