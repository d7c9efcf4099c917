/*
 * Part of the native engine stand-in: Robolectric calls the @Resetter of generated shadows only,
 * so this provider clears the engine stand-in's state between tests, as a new process would, and
 * the host stand-in's record of GL calls.
 */
package stubs;

import com.melneza.magnezio.ShadowAudioReader;
import com.melneza.magnezio.ShadowMagnezioConfig;
import com.melneza.magnezio.ShadowMelnezaNativePlayer;
import com.melneza.magnezio.ShadowVideoRenderer;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ShadowProvider;
import org.robolectric.internal.ClassTracker;

public class EngineResetter implements ShadowProvider {
    @Override
    public void reset(ClassTracker tracker) {
        ShadowMagnezioConfig.reset();
        ShadowMelnezaNativePlayer.resetEngine();
        ShadowAudioReader.reset();
        ShadowVideoRenderer.reset();
        ShadowViewportGLES20.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        // Robolectric's generated providers list their shadowed packages here; this one lists
        // none.
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
