package br.com.ralvalio.connectemm;

import androidx.core.content.FileProvider;

/**
 * FileProvider is a special subclass of {@link ContentProvider} that facilitates secure sharing
 * of files associated with an app by creating a <code>content://</code> {@link Uri} for a file
 * instead of a <code>file:///</code> {@link Uri}.
 * <p>
 * A content URI allows you to grant read and write access using
 * temporary access permissions. When you create an {@link Intent}
 * containing a content URI, in order to send the URI to a client app, you can also call
 * {@link Intent#setFlags(int)} to add permissions. These permissions are available to the client
 * app for as long as the stack for a receiving {@link android.app.Activity} is active. For an
 * {@link Intent} going to a {@link android.app.Service}, the permissions
 * are available as long as the  {@link android.app.Service} is running.
 * </p>
 *
 * To enable the FileProvider, include it within the &lt;application&gt; tag of your app's
 * <code>AndroidManifest.xml</code>. For example:
 *
 * <pre>
 *      &lt;application&gt;
 *          ...
 *          &lt;provider
 *              android:name="androidx.core.content.FileProvider"
 *              android:authorities="com.example.myapp.fileprovider"
 *              android:exported="false"
 *              android:grantUriPermissions="true"&gt;
 *              &lt;!-- metadata here --&gt;
 *          &lt;/provider&gt;
 *          ...
 *     &lt;/application&gt;
 * </pre>
 */

public class GenericProvider extends FileProvider {

}
