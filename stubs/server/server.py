#!/usr/bin/env python3
"""Stand-in for the app's server (the real one is not available): Python 3 standard library only.

Start:  python3 stubs/server/server.py [--port N] [--data DIR]
  --port  default $STUB_SERVER_PORT or 8765 (0 picks a free port); binds 127.0.0.1 only and prints
          one line "serving on http://localhost:PORT/".
  --data  folder holding data.json and files/; default: this script's folder (the shipped data).
          A DIR without data.json first gets a copy of the shipped data.json and files/.

API at /exec (CipherClient.baseUrl() = http://localhost:8765/exec, see stubs/resources/cipher.properties):
  GET  /exec?action=readAllData&sheetname=updater|banner   -> {"data": [rows]}
  GET  /exec?action=readData&sheetname=home&awal=A&akhir=B -> rows A..B-1:
       {"status": "sukses", "page": B, "allpage": N, "data": [...]}; A >= N gives sukses, no rows,
       page N; otherwise B > N gives {"status": "gagal", "allpage": N} (the app then asks for A..N).
  POST /exec?action=insert, form fields pembuat, nama, thumbnail, preview (Base64 images), iconurl
       (Base64 zip) -> stores the files under files/, appends a home row, saves data.json,
       answers {"status": "sukses"} or {"status": "gagal", "reason": ...}.
  GET  /files/NAME -> a stored file.
data.json: {"updater": [...], "banner": [...], "home": [{name, creator, thumbnail, preview, url}]};
urls starting with "/files/" are sent as http://<request Host>/files/..., so any port works.
"""
import argparse
import base64
import binascii
import io
import json
import os
import secrets
import shutil
import threading
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
TYPES = {".png": "image/png", ".jpg": "image/jpeg", ".webp": "image/webp", ".zip": "application/zip"}
lock = threading.Lock()


def image_ext(data):
    """File extension for PNG, JPEG or WebP bytes, None for anything else."""
    if data.startswith(b"\x89PNG"):
        return ".png"
    if data.startswith(b"\xff\xd8"):
        return ".jpg"
    if data[:4] == b"RIFF" and data[8:12] == b"WEBP":
        return ".webp"
    return None


def b64(value):
    # A '+' sent unencoded arrives as a space; newlines are skipped by b64decode.
    return base64.b64decode(value.replace(" ", "+"))


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, ctype="application/json"):
        if ctype == "application/json":
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def rows(self, sheet):
        host = self.headers.get("Host") or "localhost:%d" % self.server.server_address[1]
        return [{k: "http://" + host + v if isinstance(v, str) and v.startswith("/files/") else v
                 for k, v in row.items()} for row in self.server.data.get(sheet, [])]

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.startswith("/files/"):
            path = os.path.join(self.server.files, os.path.basename(url.path))
            if url.path != "/files/" + os.path.basename(url.path) or not os.path.isfile(path):
                return self.answer(404, {"status": "gagal", "reason": "no such file"})
            with open(path, "rb") as f:
                ctype = TYPES.get(os.path.splitext(path)[1], "application/octet-stream")
                return self.answer(200, f.read(), ctype)
        if url.path != "/exec":
            return self.answer(404, {"status": "gagal", "reason": "unknown path"})
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        with lock:
            action, sheet = q.get("action"), q.get("sheetname")
            if action == "readAllData" and sheet in self.server.data:
                return self.answer(200, {"data": self.rows(sheet)})
            if action == "readData" and sheet == "home":
                rows = self.rows(sheet)
                n = len(rows)
                try:
                    awal, akhir = int(q["awal"]), int(q["akhir"])
                except (KeyError, ValueError):
                    return self.answer(200, {"status": "gagal", "allpage": n, "reason": "bad awal/akhir"})
                if awal >= n:
                    return self.answer(200, {"status": "sukses", "page": n, "allpage": n, "data": []})
                if akhir > n:
                    return self.answer(200, {"status": "gagal", "allpage": n})
                return self.answer(200, {"status": "sukses", "page": akhir, "allpage": n,
                                         "data": rows[awal:akhir]})
        self.answer(400, {"status": "gagal", "reason": "unknown action or sheetname"})

    def do_POST(self):
        url = urlsplit(self.path)
        if url.path != "/exec" or parse_qs(url.query).get("action") != ["insert"]:
            return self.answer(404, {"status": "gagal", "reason": "unknown path or action"})
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        form = {k: v[0] for k, v in parse_qs(body).items()}
        fields = ["pembuat", "nama", "thumbnail", "preview", "iconurl"]
        missing = [f for f in fields if not form.get(f)]
        if missing:
            return self.answer(200, {"status": "gagal", "reason": "missing " + ", ".join(missing)})
        try:
            thumb, preview, pack = b64(form["thumbnail"]), b64(form["preview"]), b64(form["iconurl"])
        except (binascii.Error, ValueError):
            return self.answer(200, {"status": "gagal", "reason": "bad Base64"})
        if not image_ext(thumb) or not image_ext(preview):
            return self.answer(200, {"status": "gagal", "reason": "thumbnail/preview is no PNG, JPEG or WebP"})
        if not zipfile.is_zipfile(io.BytesIO(pack)):
            return self.answer(200, {"status": "gagal", "reason": "iconurl is no zip"})
        key = secrets.token_hex(6)
        names = [key + "_thumb" + image_ext(thumb), key + "_preview" + image_ext(preview), key + ".zip"]
        for name, data in zip(names, [thumb, preview, pack]):
            with open(os.path.join(self.server.files, name), "wb") as f:
                f.write(data)
        with lock:
            self.server.data.setdefault("home", []).append(
                {"name": form["nama"], "creator": form["pembuat"], "thumbnail": "/files/" + names[0],
                 "preview": "/files/" + names[1], "url": "/files/" + names[2]})
            tmp = self.server.data_file + ".tmp"
            with open(tmp, "w", encoding="utf-8") as f:
                json.dump(self.server.data, f, indent=1, ensure_ascii=False)
                f.write("\n")
            os.replace(tmp, self.server.data_file)
        self.answer(200, {"status": "sukses"})


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the app's server.")
    ap.add_argument("--port", type=int, default=int(os.environ.get("STUB_SERVER_PORT", 8765)))
    ap.add_argument("--data", default=HERE)
    args = ap.parse_args()
    data_file = os.path.join(args.data, "data.json")
    if not os.path.exists(data_file):
        shutil.copytree(os.path.join(HERE, "files"), os.path.join(args.data, "files"), dirs_exist_ok=True)
        shutil.copy(os.path.join(HERE, "data.json"), data_file)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.data_file, server.files = data_file, os.path.join(args.data, "files")
    os.makedirs(server.files, exist_ok=True)
    with open(data_file, encoding="utf-8") as f:
        server.data = json.load(f)
    print("serving on http://localhost:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
