/*
 * Hosts a barcode scanning screen built on the zxing embedded library: onCreate inflates the
 * layout, hands the DecoratedBarcodeView to a CaptureManager configured from the launching intent,
 * and starts decoding. The lifecycle, saved-state, permission and key callbacks are passed on to
 * the manager or the scanner view, and a button toggles the torch, whose state is tracked in
 * flashing.
 */
package com.jc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CaptureActivity extends Activity {
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    /**
     * Mirrors the torch state so the button can toggle it and onDestroy can switch it off.
     */
    private boolean flashing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The scanner view has to exist before the CaptureManager is built around it.
        barcodeScannerView = initializeContent();
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.zxing_capture);
        TextView tvTitle = findViewById(R.id.tvTitle);
        // The title comes from the key_title extra; without that extra the TextView is given null
        // and shows no text.
        String title = getIntent().getStringExtra("key_title");
        tvTitle.setText(title);

        ImageView ivFlash = findViewById(R.id.ivFlash);
        ivFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is flipped first, so the new value decides both whether the torch goes
                // on or off and which icon is shown.
                flashing = !flashing;
                if (flashing) {
                    barcodeScannerView.setTorchOn();
                    ((ImageView) findViewById(R.id.ivFlash)).setImageResource(R.drawable.flash_on);

                } else {
                    barcodeScannerView.setTorchOff();
                    ((ImageView) findViewById(R.id.ivFlash)).setImageResource(R.drawable.flash_off);
                }
            }
        });
        return findViewById(R.id.zxing_barcode_scanner);
    }

    /**
     * Public handler taking a View; it reacts only to ivLeft, by going back.
     */
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ivLeft:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
        //退出activity时若闪光灯仍开着，就关闭闪光灯
        if (flashing) {
            barcodeScannerView.setTorchOff();
            this.flashing = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first, and the default activity handling runs only if the
        // scanner view does not consume it.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

}
