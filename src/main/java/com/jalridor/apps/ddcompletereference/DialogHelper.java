/*
 * Static helpers that build and show three themed dialogs from layout resources: an image preview
 * that can hand off to a browser image search, a d20 roll with a modifier, and a feedback form.
 * Each method creates its own Dialog, wires its buttons with click listeners that close over that
 * dialog, and calls show last, so no state is shared between calls. The preview passes its HTML
 * through escapeUrlChars before loading it into a WebView. The feedback form is dismissed first
 * and then posts its fields from a background thread.
 */
package com.jalridor.apps.ddcompletereference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class DialogHelper
{
	// escapes percent signs, hash marks and apostrophes to avoid errors when loading the HTML
	private static String escapeUrlChars(String inputString)
		{
		// Each escape turns one character into three, so the extra 100 slots hold 50 escapes
		// before the builder grows; for example "50% #1" becomes "50%25 %231".
		final StringBuilder result = new StringBuilder(inputString.length() + 100);
		final char[] chars = inputString.toCharArray();
		for (int i = 0; i < chars.length; i++)
			{
			final char c = inputString.charAt(i);
			switch (c)
				{
				case '#':
					result.append("%23");
					break;
				case '%':
					result.append("%25");
					break;
				case '\'':
					result.append("%27");
					break;
				default:
					result.append(c);
				}
			}

		return result.toString();
		}

	/**
	 * Shows imageURL inside a popup WebView titled with the imagesearch string. The open button
	 * dismisses the popup and searches the web for name, while the close button only dismisses it.
	 */
	public static void showImageSearch(final Activity activity, String imageURL, final String name)
		{
		// The image URL is placed inside single-quoted attributes, and those quotes are escaped
		// along with the rest of the document below.
		String html = "<img src='" + imageURL + "' style='width:80%; max-width:400px; margin-left:auto; margin-right:auto;' alt='Loading..'>";
		final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.popupdialog);
		dialog.setCancelable(true);
		TextView textView = (TextView) dialog.findViewById(R.id.titleText);
		textView.setText(activity.getString(R.string.imagesearch));
		WebView webView = (WebView) dialog.findViewById(R.id.webView1);
		String load = "<html><body>" + html + "</body></html>";
		// Escaping runs over the whole document, not just the URL, because loadData places it in a
		// data URL where a raw # would end the content and a raw % would start an escape.
		load = escapeUrlChars(load);
		// A null encoding means the content is not base64, so the percent escapes are what keep it
		// readable.
		webView.loadData(load, "text/html", null);
		Button buttonOpen = (Button) dialog.findViewById(R.id.ButtonMore);
		buttonOpen.setVisibility(View.VISIBLE);
		buttonOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
				{
				dialog.dismiss();
				Toast.makeText(activity, activity.getString(R.string.openbrowser), Toast.LENGTH_LONG).show();
				String escaped = "";
				try
					{
					// URLEncoder turns spaces into +, so a name of "Owlbear" yields
					// "Owlbear+Dungeons+and+Dragons". Every Java runtime must support UTF-8, so
					// the catch would only leave an empty query in theory.
					escaped = URLEncoder.encode(name + " Dungeons and Dragons", "UTF-8");
					}
				catch (UnsupportedEncodingException e)
					{
					e.printStackTrace();
					}
				// The encoded text fills the q parameter of a fixed image-search query, and
				// ACTION_VIEW lets the device's browser open it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://images.google.com/search?num=10&hl=en&site=&tbm=isch&source=hp&biw=1366&bih=667&q="
						+ escaped + "&oq=cars&gs_l=img.3..0l10.748.1058.0.1306.4.4.0.0.0.0.165.209.2j1.3.0...0.0...1ac.1.8RNsNEqlcZc"));
				activity.startActivity(intent);
				}
		});
		Button buttonCancel = (Button) dialog.findViewById(R.id.ButtonCancel);
		buttonCancel.setText(activity.getString(R.string.close));
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
				{
				dialog.dismiss();
				}
		});
		dialog.show();
		}

	/**
	 * Rolls one twenty-sided die and shows the raw roll plus the total with the modifier added.
	 * The dialog is cancelable and its cancel button dismisses it.
	 */
	public static void showDiceRoll(final Context context, int modifier)
		{
		final Dialog dialog = new Dialog(context, R.style.PrintDialogTheme);
		dialog.setContentView(R.layout.dicedialog);
		dialog.setCancelable(true);
		View buttonCancel = dialog.findViewById(R.id.ButtonFeedCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
				{
				dialog.dismiss();
				}
		});
		Random random = new Random();
		// nextInt(20) gives 0 to 19, and the increment shifts that range to 1 to 20.
		int result = random.nextInt(20);
		result++;
		TextView result_roll_view = (TextView) dialog.findViewById(R.id.textDiceResult);
		result_roll_view.setText("" + result);
		int final_result = result + modifier;
		// Positive modifiers print with a plus. Zero and negatives take the other branch and print
		// the magnitude after a minus, so a roll of 12 with -3 shows " - 3 = 9", and with 0 it
		// shows " - 0 = 12".
		if (modifier > 0)
			{
			TextView result_final_view = (TextView) dialog.findViewById(R.id.textFinalResult);
			result_final_view.setText(" + " + modifier + " = " + final_result);
			}
		else
			{
			TextView result_final_view = (TextView) dialog.findViewById(R.id.textFinalResult);
			result_final_view.setText(" - " + -1 * modifier + " = " + final_result);
			}

		dialog.show();

		}

	/**
	 * Shows the feedback form. Submit thanks the user and dismisses at once, then sends the mail,
	 * comment and rating to the feedback endpoint on a new thread, keeping the network call off
	 * the UI thread.
	 */
	public static void showFeedbackDialog(final Context context, String appname)
		{
		final Dialog dialog = new Dialog(context, R.style.PrintDialogTheme);
		dialog.setContentView(R.layout.feedbackdialog);
		dialog.setCancelable(true);
		View buttonCancel = dialog.findViewById(R.id.ButtonFeedCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
				{
				dialog.dismiss();
				}
		});
		View buttonSubmit = dialog.findViewById(R.id.ButtonSubmit);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
				{
				Toast.makeText(context, context.getResources().getString(R.string.thanksfeedback), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				
				new Thread(new Runnable()
					{

						@Override
						public void run()
							{
							// The views are read from the dismissed dialog; dismissing only hides
							// it, and the thread still holds the dialog and its views.
							EditText editMail = (EditText) dialog.findViewById(R.id.textMail);
							EditText editComment = (EditText) dialog.findViewById(R.id.textComment);
							RatingBar ratingbar = (RatingBar) dialog.findViewById(R.id.ratingBar1);
							java.net.URL url = null;
							HttpURLConnection connection = null;
							OutputStreamWriter writer = null;
							BufferedReader reader = null;
							String stringData = null;

							try
								{
								// Builds a form-encoded body such as
								// mail=a%40b.c&appname=...&comments=Nice+app&rating=4.0. The app
								// name comes from the app_name string resource, and the float
								// rating prints with a decimal point.
								String data = URLEncoder.encode("mail", "UTF-8") + "="
									+ URLEncoder.encode(editMail.getText().toString(), "UTF-8");
								data += "&" + URLEncoder.encode("appname", "UTF-8") + "="
									+ URLEncoder.encode(context.getString(R.string.app_name), "UTF-8");
								data += "&" + URLEncoder.encode("comments", "UTF-8") + "="
									+ URLEncoder.encode(editComment.getText().toString(), "UTF-8");
								data += "&" + URLEncoder.encode("rating", "UTF-8") + "="
									+ URLEncoder.encode(ratingbar.getRating() + "", "UTF-8");
								stringData = data;
								}
							catch (UnsupportedEncodingException e)
								{
								e.printStackTrace();
								}

							try
								{
								url = new URL("https://appmaker.example/feedbackapp.php");
								connection = (HttpURLConnection) url.openConnection();
								// Enabling output makes HttpURLConnection send the body as a POST
								// request.
								connection.setDoOutput(true);
								connection.setDoInput(true);
								writer = new OutputStreamWriter(connection.getOutputStream());
								writer.write(stringData);
								writer.flush();

								reader = new BufferedReader(new InputStreamReader(connection
									.getInputStream()));
								StringBuilder sb = new StringBuilder();
								String line = null;

								// Read Server Response
								while ((line = reader.readLine()) != null)
									{
									// Append server response in string
									sb.append(line);
									}
								// Response lines are joined without separators and only logged
								// here.
								Log.v("SERVER answer", sb.toString());
								}
							catch (Exception exception)
								{
								Log.v("SERVER", exception.getMessage());
								exception.printStackTrace();
								}

							finally
								{
								// writer and reader are still null if the request failed before they were
								// opened. The empty catch absorbs that.
								try
									{
									writer.close();
									reader.close();
									}
								catch (Exception e)
									{
									}
								if (connection != null)
									{
									connection.disconnect();
									}
								}
							}
					}).start();
				}
		});
		dialog.show();

		}

}
