/*
 * Reads the licence record from the local database through DatabaseHandler and copies its eight
 * columns into string fields. It then binds five of those strings to text views and hands the
 * three image paths to Picasso. All of this happens once, inside onCreateView, so the data is read
 * when the view is built.
 */
package com.lanlelix.android.laddu;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.squareup.picasso.Picasso;

/**
 * Shows the stored licence details and the three document images.
 */
public class License_Information extends Fragment {

    /**
     * Column values are copied into these fields before any view is looked up, so the query and
     * the binding stay separate steps inside onCreateView.
     */
    View rootView;
    TextView license_no, start_date, expiry_date, inspection_start_date, inspection_expiry_date;
    ImageView driving_license_image, inspection_report_image, insurance_policy_image;
    String str_license_no, str_start_date, str_expiry_date, str_driving_license_image, str_inspection_report_image,
            str_inspection_start_date, str_inspection_expiry_date, str_insurance_policy_image;
    DatabaseHandler databaseHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_license_information, container, false);

        databaseHandler = new DatabaseHandler(getActivity());
        // The loop runs once per row and each pass overwrites the same fields, so with several
        // rows the last one is shown; with no rows the strings stay null.
        Cursor licCursor = databaseHandler.get_lic_info_detail();
        if (licCursor != null) {
            licCursor.moveToFirst();
            for (int i = 0; i < licCursor.getCount(); i++) {
                // Columns are read by index, so the query's column order must stay as follows: 0
                // licence number, 1 and 2 its start and expiry dates, 3 driving licence image, 4
                // inspection report image, 5 and 6 inspection dates, 7 insurance policy image.
                str_license_no = licCursor.getString(0);
                str_start_date = licCursor.getString(1);
                str_expiry_date = licCursor.getString(2);
                str_driving_license_image = licCursor.getString(3);
                str_inspection_report_image = licCursor.getString(4);
                str_inspection_start_date = licCursor.getString(5);
                str_inspection_expiry_date = licCursor.getString(6);
                str_insurance_policy_image = licCursor.getString(7);
                licCursor.moveToNext();
            }
            licCursor.close();
        }

        license_no = (TextView) rootView.findViewById(R.id.license_no);
        start_date = (TextView) rootView.findViewById(R.id.start_date);
        expiry_date = (TextView) rootView.findViewById(R.id.expiry_date);
        inspection_start_date = (TextView) rootView.findViewById(R.id.inspection_start_date);
        inspection_expiry_date = (TextView) rootView.findViewById(R.id.inspection_expiry_date);
        driving_license_image = (ImageView) rootView.findViewById(R.id.driving_license_image);
        inspection_report_image = (ImageView) rootView.findViewById(R.id.inspection_report_image);
        insurance_policy_image = (ImageView) rootView.findViewById(R.id.insurance_policy_image);

        license_no.setText(str_license_no);
        start_date.setText(str_start_date);
        expiry_date.setText(str_expiry_date);
        inspection_start_date.setText(str_inspection_start_date);
        inspection_expiry_date.setText(str_inspection_expiry_date);
        // Each call starts an asynchronous Picasso load, so the view is returned before the images
        // arrive.
        load_image(str_driving_license_image, driving_license_image);
        load_image(str_inspection_report_image, inspection_report_image);
        load_image(str_insurance_policy_image, insurance_policy_image);
        return rootView;
    }

    /**
     * Only exceptions thrown while the request is built reach the catch; failures during the
     * download come later and show the error image set here.
     */
    private void load_image(String url, ImageView imageView) {
        // Shows the ic image while loading and when a load fails. Any exception (such as an empty
        // path) is ignored, as elsewhere in the app.
        try {
            Picasso.with(getActivity()).load(url).placeholder(R.mipmap.ic).error(R.mipmap.ic).into(imageView);
        } catch (Exception e) {
        }
    }
}
