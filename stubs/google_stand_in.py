#!/usr/bin/env python3
"""Stand-in for Google's sign-in and Calendar servers, which can't be reached here.
Usage: python3 stubs/google_stand_in.py PORT EVENTS_JSON (a list of Calendar events, read on each request).
Sign-in approves at once; /token trades the codes it issued, or a refresh token, for an access token."""
import json
import secrets
import sys
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlencode, urlparse

issued_codes = set()


def instant(when):
    if "dateTime" in when:
        return datetime.fromisoformat(when["dateTime"])
    return datetime.fromisoformat(when["date"]).replace(tzinfo=timezone.utc)


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body, location=None):
        data = json.dumps(body).encode()
        self.send_response(status)
        if location:
            self.send_header("Location", location)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        query = dict(parse_qsl(url.query))
        if url.path == "/o/oauth2/auth":
            code = secrets.token_urlsafe(16)
            issued_codes.add(code)
            back = {"code": code, **({"state": query["state"]} if "state" in query else {})}
            self.answer(302, {}, query["redirect_uri"] + "?" + urlencode(back))
        elif not self.headers.get("Authorization", "").startswith("Bearer "):
            self.answer(401, {"error": {"code": 401, "message": "Login Required"}})
        elif url.path == "/calendar/v3/calendars/primary/events":
            with open(sys.argv[2]) as f:
                events = json.load(f)
            if "timeMin" in query:
                events = [e for e in events if instant(e["end"]) > datetime.fromisoformat(query["timeMin"])]
            events.sort(key=lambda e: instant(e["start"]))
            self.answer(200, {"items": events[:int(query.get("maxResults", 250))]})
        else:
            self.answer(404, {"error": {"code": 404, "message": "Not Found"}})

    def do_POST(self):
        form = dict(parse_qsl(self.rfile.read(int(self.headers["Content-Length"])).decode()))
        token = {"access_token": secrets.token_urlsafe(24), "token_type": "Bearer", "expires_in": 3600}
        if form.get("grant_type") == "authorization_code" and form.get("code") in issued_codes:
            issued_codes.discard(form["code"])
            self.answer(200, {**token, "refresh_token": secrets.token_urlsafe(24)})
        elif form.get("grant_type") == "refresh_token" and form.get("refresh_token"):
            self.answer(200, token)
        else:
            self.answer(400, {"error": "invalid_grant"})


ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
