package br.com.ralvalio.connectemm.service;

import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.manager.commands.CommandEnum;
import br.com.ralvalio.connectemm.manager.service.CommandService;
import br.com.ralvalio.connectemm.model.CommandModel;
import br.com.ralvalio.connectemm.model.MessageModel;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.NotificationUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Serviço utilizado para o recebimento do PushNotification, servindo para a comunicação entre o dispositivo
 * que está sendo gerenciado e o servidor.
 */
public class ConnectEMMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "#EMM CntEMMMssgngSrvc";

    /**
     * The service itself is the context used for provisioning checks, message storage and token
     * sending.
     */
    private Context mContext; //para guardar o contexto em um atributo local

    /**
     * The history can hold LIMIT_LIST_COMMANDS + 1 entries: with 51 stored, one is removed before
     * the new one is added, so it stays at 51.
     */
    public static final int LIMIT_LIST_COMMANDS = 50; //define o tamanho máximo do histório de comandos
    /**
     * The stored list can reach MESSAGES_LIMIT + 1 entries: with 11 stored, one is removed and one
     * is added, so it stays at 11.
     */
    public static final int MESSAGES_LIMIT = 10; //define o tamanho máximo do histório de mesagens

    public ConnectEMMMessagingService(){
        mContext = this;
    }

    /**
     * Chamado quando ocorre algum problema no envio de uma mensagem; o erro é registrado no Crashlytics
     * quando este estiver ativo.
     *
     * @param s o id referencia a mensagem que causou a exception
     * @param e exception propriamente dita
     */
    @Override
    public void onSendError(String s, Exception e){
        super.onSendError(s, e);

        if (BuildConfig.CRASHLYTICS_ACTIVE){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Método que recebe os dados do Firebase no momento do recebimendo de um payload.
     *
     * Se o payload possuir dados, o comando referenciado pela KEY "command" é criado, registrado no
     * histórico (quando possui "command_uuid") e aplicado. Caso contrário, se houver uma notificação,
     * ela é exibida e sua mensagem é salva.
     *
     * @param remoteMessage objeto recebido de uma mensagem através do push
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        Log.i(TAG, "onMessageReceived " + remoteMessage.getData().toString());
        // Until provisioning has succeeded, every push is dropped: no command is applied and no
        // notification is shown or saved.
        if(!SharedPreferencesUtil.isProvisionedSuccessfully(mContext)){
            return;
        }

        // The data payload takes precedence, so a push carrying both data and a notification never
        // shows the notification here.
        if (remoteMessage.getData().size() > 0){
            // When buildNew gives null, the payload is discarded with no history entry and nothing
            // applied.
            CommandBase command = CommandBase.buildNew(CommandEnum.getByDesc(
                    remoteMessage.getData().get("command")));

            String commandUUID = remoteMessage.getData().get("command_uuid");

            // Stays EMPTY_STRING when the payload has no "created_at" key.
            String createdAt = ConnectEMMUtil.EMPTY_STRING;
            if (remoteMessage.getData().containsKey("created_at")) {
                createdAt = remoteMessage.getData().get("created_at");
            }

            if (command != null){
                Log.i(TAG, "onMessageReceived: command != null ");
                // Only commands carrying "command_uuid" are added to the history; all recognised
                // commands are still applied.
                if (commandUUID != null) {
                    Log.i(TAG, "onMessageReceived: commandUUID != null ");
                    command.setCommandUuid(commandUUID);
                    command.setCommandTimeStamp(createdAt);
                    addCommandToListLastCommands(command, remoteMessage.getData());
                }
                // The data must be set before apply, since the command receives its parameters
                // only through it.
                command.setData(remoteMessage.getData());
                CommandService.apply(command, this);
            }

        } else if (remoteMessage.getNotification() != null){
            Log.i(TAG, "remoteMessage.getNotification(): " + remoteMessage.getNotification());
            NotificationUtil.createNotification(this, remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody());

            // Only the body is stored; the title is used for the notification alone.
            saveMessage(mContext, remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Método statico para facilititar o salvamento de mensagens enviadas pelo servidor.
     *
     * O método realiza a comparação dos tamanhos para manter um limite da lista de mensagens e para salvalar tal
     * lista é usado 'SharedPreferencesUtil' para auxiliar no processo salvando apenas como String resultado da
     * serialização do objeto através da lib 'Gson'
     *
     * @param context contexto da aplicação
     * @param message mensagem a ser salva
     */
    public static void saveMessage(Context context, String message){
        Log.i(TAG, "saveMessage: " + message);
        MessageModel messageModel = new MessageModel(message);

        List<MessageModel> lastMessages = getListModel(context);

        // At most one entry is removed per call. After sorting by MessageModel's natural order,
        // the first entry is the one discarded.
        if (lastMessages.size() > MESSAGES_LIMIT) {
            Collections.sort(lastMessages);
            lastMessages.remove(0);
        }
        lastMessages.add(messageModel);

        // The whole list is serialized again and replaces the previous stored value.
        SharedPreferencesUtil.setListLastMessages(context, new Gson().toJson(lastMessages));
    }

    /**
     * Método para auxiliar na desserialização das mensagens salvas.
     *
     * Através do método "fromJson" da lib "Gson" é realizado a desserialização do objeto, isso é necessário
     * uma conversão da array de objetos para lista de objetos.
     *
     * @param context contexto da aplicação
     * @return lista de mensagens salvas, ou lista vazia se não houver nenhuma
     */
    private static List<MessageModel> getListModel(Context context){
        String previousMessages = SharedPreferencesUtil.getListLastMessages(context);

        // Gson returns null for null or empty JSON, which is handled below.
        MessageModel[] messages = new Gson().fromJson(previousMessages, MessageModel[].class);

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and
        // saveMessage adds to and removes from it.
        return messages != null ? new ArrayList<>(Arrays.asList(messages)) : new ArrayList<>();
    }

    /**
     * Método auxílio para salvar os comandos recebidos e suas configurações no histórico de comandos.
     *
     * A lista é serializada com o método "toJson" e salva em SharedPreferences.
     *
     * Quando o limite é ultrapassado a lista é ordenada e o primeiro item é removido.
     *
     * @param command objeto
     * @param data objeto
     */
    private void addCommandToListLastCommands(CommandBase command, Map<String, String> data){
        Log.i(TAG, "addCommandToListLastCommands ");
        // Entries are identified by the command's simple class name plus its uuid, with the full
        // raw payload kept.
        CommandModel commandModel = new CommandModel(command.getClass().getSimpleName(), command.getCommandUuid(), data);

        List<CommandModel> lastCommands = ConnectEMMUtil.getListCommands(this);

        // Below or at the limit the entry is appended. Above it, the list is sorted by
        // CommandModel's natural order and the first entry is dropped first.
        if(lastCommands.size() <= LIMIT_LIST_COMMANDS){

            lastCommands.add(commandModel);
        } else {
            Collections.sort(lastCommands);
            lastCommands.remove(0);

            lastCommands.add(commandModel);
        }

        SharedPreferencesUtil.setListLastCommands(this, new Gson().toJson(lastCommands));
    }

    /**
     * Chamado quando um novo token de push é gerado.
     *
     * O token é salvo e, se a aplicação for device owner ou dona do perfil de trabalho, enviado ao servidor.
     *
     * @param token novo token de push
     */
    @Override
    public void onNewToken(String token){
        super.onNewToken(token);
        Log.i(TAG, "onNewToken " + token);
        SharedPreferencesUtil.savePushToken(this, token);
        // The token is always saved locally, but it is sent to the server only when the app is
        // device owner or owns the work profile.
        if (ConnectEMMUtil.isInstanceDeviceOwner(mContext) || ConnectEMMUtil.isInstanceOwnerWorkProfile(mContext)){
            ConnectEMMUtil.sendTokenNow(mContext);
        }
    }
}
