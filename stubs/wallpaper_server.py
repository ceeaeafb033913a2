#!/usr/bin/env python3
# Stand-in for the wallpaper list server (not part of the app): serves the images of a folder.
# Usage: python3 stubs/wallpaper_server.py FOLDER [PORT]
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

FOLDER = sys.argv[1]
PORT = int(sys.argv[2]) if len(sys.argv) > 2 else 8080
TYPES = {".jpg": "image/jpeg", ".jpeg": "image/jpeg", ".png": "image/png"}


def images():
    return sorted(f for f in os.listdir(FOLDER)
                  if os.path.splitext(f)[1].lower() in TYPES and os.path.isfile(os.path.join(FOLDER, f)))


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if not self.path.split("?")[0].endswith("getlist_from_category.php"):
            return self.send(404, b"not found", "text/plain")
        base = "http://127.0.0.1:%d/images/" % PORT
        items = [{"imageurl": base + f, "thumburl": base + f} for f in images()]
        self.send(200, json.dumps({"success": 1, "wallpapers": items}).encode(), "application/json")

    def do_GET(self):
        name = self.path.split("?")[0][len("/images/"):]
        if not self.path.startswith("/images/") or name not in images():
            return self.send(404, b"not found", "text/plain")
        with open(os.path.join(FOLDER, name), "rb") as f:
            self.send(200, f.read(), TYPES[os.path.splitext(name)[1].lower()])


ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
