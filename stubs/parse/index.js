// Parse backend for the app's runs and tests: parse-server on PostgreSQL, files kept on disk,
// served over https as the app's backend is. Settings come from the environment (see
// ../servers.sh); it listens on 127.0.0.1 only and keeps the files under files/ in its working
// folder, beside the certificate (parse-cert.pem) and key (parse-key.pem) that servers.sh makes.
const fs = require('fs');
const https = require('https');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const { PostgresStorageAdapter } = require('parse-server/lib/Adapters/Storage/Postgres/PostgresStorageAdapter');

// Postgres refuses to update a Bytes field (the alarm codes); both Bytes and Object are stored
// as jsonb, so updates treat Bytes fields as Object fields.
const updateObjectsByQuery = PostgresStorageAdapter.prototype.updateObjectsByQuery;
PostgresStorageAdapter.prototype.updateObjectsByQuery = function (className, schema, ...rest) {
  const fields = {};
  for (const [name, field] of Object.entries(schema.fields)) {
    fields[name] = field.type === 'Bytes' ? { ...field, type: 'Object' } : field;
  }
  return updateObjectsByQuery.call(this, className, { ...schema, fields }, ...rest);
};

const port = Number(process.env.PARSE_PORT || 1337);
const server = new ParseServer({
  databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://postgres@127.0.0.1:55432/parse',
  appId: process.env.PARSE_APP_ID || 'rastreo-auto',
  masterKey: process.env.PARSE_MASTER_KEY || 'rastreo-auto-master',
  serverURL: `https://127.0.0.1:${port}/parse`,
  filesAdapter: new FSFilesAdapter(),
  fileUpload: { enableForPublic: true },
  allowClientClassCreation: true,
});
server.start().then(() => {
  const app = express();
  app.use('/parse', server.app);
  const tls = { key: fs.readFileSync('parse-key.pem'), cert: fs.readFileSync('parse-cert.pem') };
  https.createServer(tls, app).listen(port, '127.0.0.1');
});
