/*
 * Captures a handwritten signature in a SignatureView and saves it both as JSON and as a PNG for
 * one document. Its arguments carry the application code, application id, document group and
 * document name, which FileUtils uses to derive both output paths. The view reports strokes
 * through onStarted and onClear, and these enable or disable the Done button. Done does nothing
 * until hasSigned is true. It then resolves the JSON path on a background thread and writes both
 * files on the main thread. It finishes by passing the PNG's canonical path to the host's close.
 * The host must be a CaptureSignatureActivity, since the cancel and done handlers cast to it.
 */
package com.tallatia.mobile.verifimelib.ui;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tallatia.mobile.onboardingsdk.signature.OnSignStartedListener;
import com.tallatia.mobile.verifimelib.signature.SignatureView;
import com.tallatia.mobile.verifimelib.utils.FileUtils;
import com.tallatia.mobile.verifimelib.utils.TranslationUtils;
import com.tallatia.mobile.verifimelib.utils.UIUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import verifime.tallatia.com.verifimelib.R;

public class TakeSignatureFragment extends Fragment implements OnSignStartedListener {
    private View buttonCancel;
    private View buttonClear;
    private Button buttonDone;
    private SignatureView signatureView;
    private JSONObject signature;


    private String documentGroup;
    private String documentName;
    private String applicationCode;
    private String applicationId;


    /**
     * Values go into the arguments bundle rather than fields, so they are read back in onCreate,
     * including after the fragment is recreated.
     */
    public static TakeSignatureFragment newInstance(String applicationCode, String applicationId, String documentGroup, String documentName) {
        TakeSignatureFragment fragment = new TakeSignatureFragment();
        Bundle args = new Bundle();
        args.putString("document_group", documentGroup);
        args.putString("document_name", documentName);
        args.putString("application_code", applicationCode);
        args.putString("application_id", applicationId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The JSON path depends only on the four identifying strings, so the same document always maps
     * to the same file name rule.
     */
    private File getOutputMediaFile() {
        return FileUtils.getJsonTypeFilename(getActivity(), applicationCode, applicationId, documentGroup, documentName);
    }

    private File getOutputMediaFilePng() {
        return FileUtils.getImageTypeFilenamePng(getActivity(), applicationCode, applicationId, documentGroup, documentName);
    }

    public TakeSignatureFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all four identifiers stay null and are passed as null to the path
        // helpers.
        if (getArguments() != null) {
            documentGroup = getArguments().getString("document_group");
            documentName = getArguments().getString("document_name");
            applicationCode = getArguments().getString("application_code");
            applicationId = getArguments().getString("application_id");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_signature_capture, container, false);
        RelativeLayout layout_signature_buttons = (RelativeLayout) fragmentView.findViewById(R.id.layout_signature_buttons);

        // The button bar gets the same state-list background as the individual buttons.
        layout_signature_buttons.setBackground(UIUtils.makeButtonBackgroundStateListDrawable(getActivity()));

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        signatureView = (SignatureView) view.findViewById(R.id.signature);
        // Registering this fragment is what lets strokes and clears toggle the Done button.
        signatureView.setOnStartSignListener(this);
        buttonDone = (Button) view.findViewById(R.id.button_done);
        buttonCancel = view.findViewById(R.id.button_cancel);
        buttonClear = view.findViewById(R.id.button_clear);


        buttonDone.setText(TranslationUtils.translate("done"));
        buttonDone.setBackground(UIUtils.makeButtonBackgroundStateListDrawable(getActivity()));
        buttonCancel.setBackground(UIUtils.makeButtonBackgroundStateListDrawable(getActivity()));


        // Cancel discards the drawing and leaves the outcome to the host's cancel.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CaptureSignatureActivity) getActivity()).cancel();
            }
        });

        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before any stroke is drawn are ignored.
                if (signatureView.hasSigned()) {
                    AsyncTask<Object, Object, Object> saveSignatureTask = new AsyncTask<Object, Object, Object>() {
                        File mediaFile;

                        @Override
                        protected Object doInBackground(Object[] params) {
                            // Only the path lookup runs off the main thread; the file writes
                            // happen in onPostExecute on the UI thread.
                            mediaFile = getOutputMediaFile();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            // An IOException from either save or from getCanonicalPath is only
                            // printed, so close is skipped and the screen stays open.
                            try {
                                signatureView.saveSignatureAsJSON(mediaFile);
                                File filePng = getOutputMediaFilePng();
                                signatureView.saveSignatureAsBitmap(filePng);
                                ((CaptureSignatureActivity) getActivity()).close(filePng.getCanonicalPath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Starts the task; its single parameter is not read by doInBackground.
                    saveSignatureTask.execute(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

    }


    @Override
    public void onStarted() {
        // Done becomes available once the view reports that signing has begun.
        buttonDone.setEnabled(true);
    }

    @Override
    public void onClear() {
        // Done is disabled again after the view is cleared, so an empty signature cannot be
        // submitted.
        buttonDone.setEnabled(false);
    }
}
