package es.renretro.attendciudadano.manager;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import es.renretro.attendciudadano.Constants;
import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;
import es.renretro.attendciudadano.model.IssueType;
import es.renretro.attendciudadano.model.IssueTypes;
import es.renretro.attendciudadano.model.JournalEntry;
import es.renretro.attendciudadano.repository.IssueRepository;
import es.renretro.attendciudadano.repository.IssueRepositoryException;
import es.renretro.attendciudadano.utils.HttpClientUtils;

import java.util.List;

/**
 * Operaciones sobre las incidencias.
 * Guarda en caché la colección de todas las incidencias; la caché es estática porque el
 * ManagerLocator (y con él este manager) se construye de nuevo en cada llamada
 */
public class IssueManager {

    private static final String TAG = "IssueManager";

    private static final Object LOCK = new Object();
    private static IssueCollection sAllIssues;

    private static Picasso sPicasso;
    private static Context sPicassoContext;

    private final Context mContext;
    private final IssueRepository mRepository;

    public IssueManager(Context context, IssueRepository repository) {
        this.mContext = context;
        this.mRepository = repository;
    }

    /**
     * @return todas las incidencias, de la caché si ya se han descargado
     */
    public IssueCollection getAllIssues() {
        synchronized (LOCK) {
            if (sAllIssues != null && sAllIssues.size() > 0) {
                Log.v(TAG, "Returning cached issues: " + sAllIssues.size());
                return sAllIssues;
            }
        }
        IssueCollection issues = mRepository.getAll();
        if (issues != null) {
            synchronized (LOCK) {
                sAllIssues = issues;
            }
        }
        return issues;
    }

    /**
     * Vacía la caché de incidencias
     */
    public void flush() {
        synchronized (LOCK) {
            sAllIssues = null;
        }
    }

    /**
     * @param page página a consultar
     * @return incidencias del usuario en esa página
     */
    public IssueCollection getUserIssues(int page) {
        return mRepository.getByUser(page);
    }

    /**
     * @return tipos de incidencia precedidos del tipo vacío ("sin tipo"), null si no se pueden obtener
     */
    public IssueTypes getIssueTypes() {
        IssueTypes served = mRepository.getIssueTypes();
        if (served == null) {
            return null;
        }
        IssueTypes types = new IssueTypes();
        IssueType empty = new IssueType();
        empty.setId(Constants.ISSUE_ID_EMPTY);
        empty.setDescription(mContext.getString(R.string.issue_type_empty));
        types.add(empty);
        for (IssueType type : served.getTypes()) {
            types.add(type);
        }
        return types;
    }

    /**
     * Crea la incidencia y vacía la caché para que aparezca en la siguiente consulta
     */
    public Issue addIssue(Issue issue) throws IssueRepositoryException {
        Issue result = mRepository.add(issue);
        flush();
        return result;
    }

    /**
     * @return fecha de la entrada añadida, null si no se ha podido añadir
     */
    public String addAdditionalData(Issue issue, JournalEntry entry) {
        return mRepository.addAdditionalData(issue, entry);
    }

    public List<JournalEntry> loadIssueAdditionalData(Issue issue) {
        return mRepository.getAdditionalData(issue);
    }

    /**
     * Carga la imagen de la incidencia recortada para llenar la vista
     */
    public void loadIssueImage(Issue issue, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        loadImage(issue, imageView);
    }

    /**
     * Carga la imagen completa de la incidencia, sin recortar
     */
    public void loadNotCropIssueImage(Issue issue, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadImage(issue, imageView);
    }

    private void loadImage(Issue issue, ImageView imageView) {
        String url = issue != null ? mRepository.getImageUrl(issue) : null;
        if (url == null) {
            Log.v(TAG, "Issue without image");
            return;
        }
        Log.v(TAG, "Loading image " + url);
        getPicasso(mContext.getApplicationContext()).load(url).into(imageView);
    }

    /**
     * Picasso con el cliente HTTP de la aplicación, para que envíe la cookie de sesión.
     * Se reconstruye solo si cambia el contexto de la aplicación
     */
    private static Picasso getPicasso(Context appContext) {
        synchronized (LOCK) {
            if (sPicasso == null || sPicassoContext != appContext) {
                sPicasso = new Picasso.Builder(appContext)
                        .downloader(new OkHttpDownloader(HttpClientUtils.buildHttpClient(appContext)))
                        .build();
                sPicassoContext = appContext;
            }
            return sPicasso;
        }
    }
}
