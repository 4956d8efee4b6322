/*
 * Shows a PDF inside a WebView by loading a web viewer address built from a source URL, under a
 * title bar with back navigation. onViewCreated reads the title and source from the FRAGMENT_TITLE
 * and PDF_SOURCE arguments and wires up the view. onResume starts the page load, and onDestroyView
 * detaches the WebView and stops it.
 */
package com.telletor.tydom.app;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PdfFragment extends Fragment {

	public static final String PDF_SOURCE = "pdf_source";

	public static final String FRAGMENT_TITLE = "fragment_title";

	private static final String URL_CONV_PDF = "https://docs.google.com/gview?embedded=true&url=%s";

	private String _pdfSource;

	private WebView _webView;

	private ProgressBar _progressBar;

	private String _title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pdf, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without arguments, both fields stay null.
		if (getArguments() != null) {
			_title = getArguments().getString(FRAGMENT_TITLE, "");
			_pdfSource = getArguments().getString(PDF_SOURCE, "");
		}

		View backButton = view.findViewById(R.id.pdf_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Going back pops the host activity's fragment back stack.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		// Hide and disable the exit, close and back buttons on tablet
		if (AppUtils.isOnTablet(getActivity())) {
			View exitButton = view.findViewById(R.id.exit_button);
			ImageView pdf_close_button = (ImageView) view
					.findViewById(R.id.pdf_close_button_iv);
			ImageView pdf_back_button = (ImageView) view
					.findViewById(R.id.pdf_back_button_iv);

			exitButton.setVisibility(View.INVISIBLE);
			pdf_close_button.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			pdf_back_button.setVisibility(View.INVISIBLE);

			pdf_close_button.setClickable(false);
			backButton.setClickable(false);
		}

		_progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		_progressBar.setVisibility(View.VISIBLE);

		TextView title = (TextView) view.findViewById(R.id.pdf_text_item);
		title.setText(_title);

		_webView = (WebView) view.findViewById(R.id.webView);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_webView != null) {
			// The client is set on every resume so that the progress bar, shown in onViewCreated,
			// is hidden once the page finishes loading.
			_webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					if (_progressBar != null) {
						_progressBar.setVisibility(View.GONE);
					}
				}
			});
			_webView.getSettings().setJavaScriptEnabled(true);
			// Uri.encode escapes the whole source, including ':' and '/', so it is passed as a
			// single url parameter of the viewer address.
			String content = String.format(URL_CONV_PDF, Uri.encode(_pdfSource));
			_webView.loadUrl(content);
		}
	}

	@Override
	public void onDestroyView() {
		// Detaching the client first keeps onPageFinished from reaching the progress bar of a view
		// that is being destroyed.
		_webView.setWebViewClient(null);
		_webView.loadUrl("");
		_webView.stopLoading();
		super.onDestroyView();
	}
}
