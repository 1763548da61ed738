package dralalio.launcher.stream

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R

/** The community feed, opened from the community settings: the posts of [StreamModel], newest first. */
class StreamActivity : AppCompatActivity() {

    lateinit var model: StreamModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stream)
        model = ViewModelProvider(this).get(StreamModel::class.java)
        findViewById<RecyclerView>(R.id.posts).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = model.adapter
        }
    }
}
