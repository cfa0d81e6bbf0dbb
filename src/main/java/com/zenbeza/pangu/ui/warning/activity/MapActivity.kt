/*
 * Shows one marker at the latitude and longitude passed to start, centred at zoom level 16. The
 * AMap 2D MapView needs the activity's lifecycle forwarded to it. For that reason, onCreate,
 * onResume, onPause, onSaveInstanceState and onDestroy each pass their call on to the map view.
 */
package com.zenbeza.pangu.ui.warning.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.zenbeza.pangu.R
import com.zenbeza.pangu.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_map.*

class MapActivity : BaseActivity() {
    companion object {
        fun start(context: Context, lat:Double, lon: Double) {
            val intent = Intent(context, MapActivity::class.java)
            intent.putExtra("lat", lat)
            intent.putExtra("lon", lon)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_map
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hands the saved state to the map view so it can restore itself; the onSaveInstanceState
        // forward below fills that state.
        mMapView.onCreate(savedInstanceState)
    }

    override fun initData() {
        setTitle("地图")

        // Missing extras default to 0.0 and 0.0, which places the marker at that coordinate.
        val latLng = LatLng(intent.getDoubleExtra("lat", 0.0), intent.getDoubleExtra("lon", 0.0))

        val markerOptions = MarkerOptions()
        markerOptions.position(latLng)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.home_address)))

        mMapView.map.addMarker(markerOptions)

        // Centring and zooming are two separate camera moves; the zoom keeps the centre that was
        // just set.
        mMapView.map.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
        mMapView.map.moveCamera(CameraUpdateFactory.zoomTo(16f))
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }
}
