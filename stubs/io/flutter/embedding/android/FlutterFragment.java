package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

/**
 * Stand-in for the Flutter engine's FlutterFragment (the engine is not served): shows a cached
 * engine in a FlutterView. Attached to an activity it attaches the engine's plugins to it; the back
 * key pops Dart's route, and a new intent's data pushes one, as in Flutter.
 */
public class FlutterFragment extends Fragment {

    protected static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
    protected static final String ARG_FLUTTERVIEW_RENDER_MODE = "flutterview_render_mode";
    protected static final String ARG_FLUTTERVIEW_TRANSPARENCY_MODE = "flutterview_transparency_mode";

    private FlutterEngine flutterEngine;

    /** Builds a fragment of the given class showing the engine cached under engineId. */
    public static class CachedEngineFragmentBuilder {
        private final Class<? extends FlutterFragment> fragmentClass;
        private final String engineId;
        private RenderMode renderMode = RenderMode.surface;
        private TransparencyMode transparencyMode = TransparencyMode.transparent;

        public CachedEngineFragmentBuilder(Class<? extends FlutterFragment> subclass, String engineId) {
            this.fragmentClass = subclass;
            this.engineId = engineId;
        }

        public CachedEngineFragmentBuilder renderMode(RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        public CachedEngineFragmentBuilder transparencyMode(TransparencyMode transparencyMode) {
            this.transparencyMode = transparencyMode;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            try {
                T fragment = (T) fragmentClass.getDeclaredConstructor().newInstance();
                Bundle args = new Bundle();
                args.putString(ARG_CACHED_ENGINE_ID, engineId);
                args.putString(ARG_FLUTTERVIEW_RENDER_MODE, renderMode.name());
                args.putString(ARG_FLUTTERVIEW_TRANSPARENCY_MODE, transparencyMode.name());
                fragment.setArguments(args);
                return fragment;
            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate FlutterFragment subclass (" + fragmentClass.getName() + ")", e);
            }
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    private String arg(String key) {
        return getArguments() == null ? null : getArguments().getString(key);
    }

    /** The cached engine, attached to the activity; null while the cache has none. */
    private FlutterEngine setUpEngine() {
        if (flutterEngine == null) {
            flutterEngine = FlutterEngineCache.getInstance().get(arg(ARG_CACHED_ENGINE_ID));
        }
        if (flutterEngine != null && getActivity() != null) {
            flutterEngine.attachToActivity(getActivity());
        }
        return flutterEngine;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setUpEngine();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (setUpEngine() == null) {
            throw new IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '"
                    + arg(ARG_CACHED_ENGINE_ID) + "'");
        }
        String renderMode = arg(ARG_FLUTTERVIEW_RENDER_MODE);
        String transparencyMode = arg(ARG_FLUTTERVIEW_TRANSPARENCY_MODE);
        return new FlutterView(requireContext(),
                renderMode == null ? RenderMode.surface : RenderMode.valueOf(renderMode),
                transparencyMode == null ? TransparencyMode.transparent : TransparencyMode.valueOf(transparencyMode));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getView() != null) {
            onFlutterUiDisplayed();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (flutterEngine != null) {
            flutterEngine.detachFromActivity();
        }
    }

    /** Called when the engine's first frame is shown. */
    public void onFlutterUiDisplayed() {
    }

    public void onBackPressed() {
        if (flutterEngine != null) {
            flutterEngine.getNavigationChannel().popRoute();
        }
    }

    public void onNewIntent(Intent intent) {
        if (flutterEngine != null && intent != null && intent.getData() != null) {
            flutterEngine.getNavigationChannel().pushRoute(intent.getData().toString());
        }
    }

    /** The host's callbacks below reach no plugin of the SDK; Flutter hands them to plugins that ask. */
    public void onPostResume() {
    }

    public void onUserLeaveHint() {
    }

    public void onTrimMemory(int level) {
    }
}
