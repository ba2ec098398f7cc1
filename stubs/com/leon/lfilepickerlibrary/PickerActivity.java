// Stand-in for the LFilePicker library's screen: lists a folder, with a ".." button to go up and
// its sub-folders to enter; when choosing files, the files too (only the filter's extensions when one
// is set), ticked by a tap. The button returns RESULT_OK with "paths" (the ticked files' absolute
// paths) and "path" (the folder shown).
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PickerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    static final String START_PATH = "start_path";
    static final String CHOOSE_FILES = "choose_files";
    static final String MULTIPLE = "multiple";
    static final String TITLE = "title";
    static final String NOT_FOUND = "not_found";
    static final String BACKGROUND = "background";
    static final String FILTER = "filter";

    private File folder;
    private boolean chooseFiles;
    private boolean multiple;
    private List<String> filter;
    private final List<File> entries = new ArrayList<>();
    private final ArrayList<String> chosen = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        folder = new File(intent.getStringExtra(START_PATH));
        chooseFiles = intent.getBooleanExtra(CHOOSE_FILES, true);
        multiple = intent.getBooleanExtra(MULTIPLE, false);
        String[] extensions = intent.getStringArrayExtra(FILTER);
        filter = extensions == null ? null : Arrays.asList(extensions);
        setTitle(intent.getStringExtra(TITLE));
        String color = intent.getStringExtra(BACKGROUND);
        if (color != null && getActionBar() != null) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        layout.addView(pathView);
        Button upButton = new Button(this);
        upButton.setText("..");
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folder.getParentFile() != null) {
                    show(folder.getParentFile());
                }
            }
        });
        layout.addView(upButton);
        ListView listView = new ListView(this);
        listView.setId(android.R.id.list);
        TextView emptyView = new TextView(this);
        emptyView.setId(android.R.id.empty);
        emptyView.setText(intent.getStringExtra(NOT_FOUND));
        layout.addView(emptyView);
        listView.setEmptyView(emptyView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        layout.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));
        Button button = new Button(this);
        button.setId(android.R.id.button1);
        button.setText(android.R.string.ok);
        button.setOnClickListener(this);
        layout.addView(button);
        setContentView(layout);
        show(folder);
    }

    private void show(File dir) {
        folder = dir;
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        adapter.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory() || (chooseFiles && accepts(file.getName()))) {
                    entries.add(file);
                    String name = file.isDirectory() ? file.getName() + "/" : file.getName();
                    adapter.add(chosen.contains(file.getAbsolutePath()) ? "[x] " + name : name);
                }
            }
        }
    }

    private boolean accepts(String name) {
        int dot = name.lastIndexOf('.');
        return filter == null || (dot != -1 && filter.contains(name.substring(dot + 1).toLowerCase()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = entries.get(position);
        if (file.isDirectory()) {
            show(file);
            return;
        }
        String path = file.getAbsolutePath();
        if (!chosen.remove(path)) {
            if (!multiple) {
                chosen.clear();
            }
            chosen.add(path);
        }
        show(folder);
    }

    @Override
    public void onClick(View v) {
        if (chooseFiles && chosen.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("paths", chosen);
        data.putExtra("path", folder.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }
}
